/*
 * Prices an order by posting a body built by the caller to orders/value. execute(JSONObject)
 * stores the body before sending, so the plain execute() needs a body set first, or
 * body.toString() throws NullPointerException.
 */
package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

import org.json.JSONObject;

/**
 * 424: prices an order (items, address, coupons) on the server.
 */
public class OrderValueRequest extends ApiRequest {

    private JSONObject body;

    public OrderValueRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void execute(JSONObject body) {
        this.body = body;
        execute();
    }

    @Override
    public void execute() {
        send(ApiUrls.BASE_URL + "orders/value", body.toString());
    }
}
