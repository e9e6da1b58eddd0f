/*
 * Fetches a user's orders by posting a body built by the caller to orders/list.
 * execute(JSONObject) must run first, because plain execute() reads the stored body and throws if
 * none is set.
 */
package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

import org.json.JSONObject;

/**
 * The orders of a user (ORDER_FETCH_VOLLEY).
 */
public class OrderFetchRequest extends ApiRequest {

    private JSONObject body;

    public OrderFetchRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void execute(JSONObject body) {
        this.body = body;
        execute();
    }

    @Override
    public void execute() {
        send(ApiUrls.BASE_URL + "orders/list", body.toString());
    }
}
