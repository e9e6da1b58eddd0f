package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

import org.json.JSONObject;

/**
 * The status of items about to be bought (CART_STATUS_VOLLEY): for each subscription id, whether
 * it is in stock and its current price.
 */
public class CartStatusRequest extends ApiRequest {

    private JSONObject body;

    public CartStatusRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void execute(JSONObject body) {
        this.body = body;
        execute();
    }

    @Override
    public void execute() {
        send(ApiUrls.BASE_URL + "cart/status", body.toString());
    }
}
