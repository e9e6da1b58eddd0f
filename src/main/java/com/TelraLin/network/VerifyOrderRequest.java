/*
 * Posts a JSON body built by the caller to orders/verify under the base URL.
 */
package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

import org.json.JSONObject;

/**
 * 436: asks whether a cash-on-delivery order needs an OTP first.
 */
public class VerifyOrderRequest extends ApiRequest {

    private JSONObject body;

    public VerifyOrderRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    /**
     * The body is stored first because the no-argument execute sends body.toString() and needs it
     * set.
     */
    public void execute(JSONObject body) {
        this.body = body;
        execute();
    }

    @Override
    public void execute() {
        send(ApiUrls.BASE_URL + "orders/verify", body.toString());
    }
}
