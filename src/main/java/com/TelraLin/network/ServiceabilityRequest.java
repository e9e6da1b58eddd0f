package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

import org.json.JSONObject;

/**
 * 434: whether a product can be delivered to a pincode, with cash on delivery and next-day delivery.
 */
public class ServiceabilityRequest extends ApiRequest {

    private JSONObject body;

    public ServiceabilityRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void send(JSONObject body) {
        this.body = body;
        execute();
    }

    @Override
    public void execute() {
        send(ApiUrls.BASE_URL + "products/serviceability", body.toString());
    }
}
