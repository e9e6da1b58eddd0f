/*
 * Builds its own body from the fixed platform and the stored city and posts it to the create-user
 * URL, so the caller supplies nothing.
 */
package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;
import com.TelraLin.common.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the app's anonymous user; the reply holds ua, userid, login_status and lastSeen.
 */
public class CreateUserRequest extends ApiRequest {

    public CreateUserRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    @Override
    public void execute() {
        JSONObject body = new JSONObject();
        try {
            body.put("platform", "android");
            // If the stored city is null, JSONObject.put drops the key, and the body then carries
            // platform only.
            body.put("city", AppUtils.getCity(context));
        } catch (JSONException e) {
            // A JSONException is not expected with fixed keys and String values, so it is rethrown
            // as an unchecked exception instead of being declared.
            throw new IllegalStateException(e);
        }
        send(ApiUrls.CREATE_USER_URL, body.toString());
    }
}
