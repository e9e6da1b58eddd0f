package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

/**
 * Posts a JSON text as it is: the ad itself (request code 418) or its images (419).
 */
public class JsonBodyRequest extends ApiRequest {

    private String body;

    public JsonBodyRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void send(String body) {
        this.body = body;
        execute();
    }

    @Override
    public void execute() {
        send(ApiUrls.BASE_URL + (requestCode == 419 ? "ads/images" : "ads"), body);
    }
}
