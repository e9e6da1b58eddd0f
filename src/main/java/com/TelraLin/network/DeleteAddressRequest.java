package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;
import com.TelraLin.common.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 430: deletes one of the user's addresses; the reply is the new list.
 */
public class DeleteAddressRequest extends ApiRequest {

    private int addressId;

    public DeleteAddressRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void submit(int addressId) {
        this.addressId = addressId;
        execute();
    }

    @Override
    public void execute() {
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", AppUtils.getUserId(context));
            body.put("id", addressId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(ApiUrls.BASE_URL + "user/addresses/delete", body.toString());
    }
}
