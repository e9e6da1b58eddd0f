package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;
import com.TelraLin.common.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 431: makes one of the user's addresses the default; the reply is the new list.
 */
public class SetDefaultAddressRequest extends ApiRequest {

    private int addressId;

    public SetDefaultAddressRequest(Context context, int requestCode, ApiResponseListener listener) {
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
        send(ApiUrls.BASE_URL + path(), body.toString());
    }

    /** Where the address action is sent, under the base URL. */
    protected String path() {
        return "user/addresses/default";
    }
}
