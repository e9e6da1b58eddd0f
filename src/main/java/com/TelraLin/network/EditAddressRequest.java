/*
 * Edits an address by adding two keys to a body built by the caller and posting it to
 * user/addresses/edit.
 */
package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;
import com.TelraLin.common.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 429: replaces one of the signed-in user's addresses by its id.
 */
public class EditAddressRequest extends ApiRequest {

    private JSONObject body;

    public EditAddressRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    /**
     * This writes "id" into the caller's own JSONObject, which is changed in place and not copied.
     * For example, {name:"A"} with addressId 7 is sent as {name:"A", id:7, user_id:<stored id>}.
     */
    public void execute(JSONObject body, int addressId) {
        try {
            body.put("id", addressId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        this.body = body;
        execute();
    }

    @Override
    public void execute() {
        try {
            // put replaces any existing key, so calling execute() again sends the body once more
            // with user_id refreshed and does not duplicate the key.
            body.put("user_id", AppUtils.getUserId(context));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(ApiUrls.BASE_URL + "user/addresses/edit", body.toString());
    }
}
