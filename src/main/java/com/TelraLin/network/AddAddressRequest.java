package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;
import com.TelraLin.common.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 428: adds an address ({name, phone, email, city, firstline, state, pincode, label, landmark,
 * isdefault}) to the signed-in user's addresses.
 */
public class AddAddressRequest extends ApiRequest {

    private JSONObject body;

    public AddAddressRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void execute(JSONObject body) {
        this.body = body;
        execute();
    }

    @Override
    public void execute() {
        try {
            body.put("user_id", AppUtils.getUserId(context));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(ApiUrls.BASE_URL + "user/addresses/add", body.toString());
    }
}
