/*
 * Sends one key and value for the app's user to USER_DATA_URL; updateUserData stores the pair,
 * then execute builds the JSON body around it.
 */
package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;
import com.TelraLin.common.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates one field (such as the push token "GCMToken") of the app's user, named by its ua_id.
 */
public class UserDataRequest extends ApiRequest {

    private String key;
    private String value;

    public UserDataRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void updateUserData(String key, String value) {
        this.key = key;
        this.value = value;
        execute();
    }

    @Override
    public void execute() {
        // The body is rebuilt on every execute, so ua_id is read from AppUtils at send time and a
        // repeated execute resends the last stored pair.
        JSONObject body = new JSONObject();
        try {
            body.put("ua_id", AppUtils.getUaId(context));
            body.put("key", key);
            body.put("value", value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(ApiUrls.USER_DATA_URL, body.toString());
    }
}
