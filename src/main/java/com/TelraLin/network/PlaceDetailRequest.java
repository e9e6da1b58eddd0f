/*
 * Fetches one place. fetch(placeId) stores the id and then calls execute, which appends the id to
 * unified/v1/place/ and, with a null body, sends a GET.
 */
package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

/**
 * Fetches one place (outlet) by its id.
 */
public class PlaceDetailRequest extends ApiRequest {

    private String placeId;

    public PlaceDetailRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void fetch(String placeId) {
        this.placeId = placeId;
        execute();
    }

    @Override
    public void execute() {
        send(ApiUrls.BASE_URL + "unified/v1/place/" + placeId, null);
    }
}
