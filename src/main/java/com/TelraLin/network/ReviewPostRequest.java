package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

import org.json.JSONObject;

/**
 * Posts a review of a place; the reply carries the review's Id and, for one with images, their
 * MediaIds.
 */
public class ReviewPostRequest extends ApiRequest {

    private JSONObject body = new JSONObject();

    public ReviewPostRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void post(JSONObject body) {
        this.body = body;
        execute();
    }

    @Override
    public void execute() {
        send(ApiUrls.BASE_URL + "reviews", body.toString());
    }
}
