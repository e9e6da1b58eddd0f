/*
 * Places an order by posting a body built by the caller to orders/create. execute(JSONObject)
 * stores the body first, so a later execute() posts that same stored body again.
 */
package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

import org.json.JSONObject;

/**
 * 425: places the priced order with its payment mode.
 */
public class CreateOrderRequest extends ApiRequest {

    private JSONObject body;

    public CreateOrderRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void execute(JSONObject body) {
        this.body = body;
        execute();
    }

    @Override
    public void execute() {
        send(ApiUrls.BASE_URL + "orders/create", body.toString());
    }
}
