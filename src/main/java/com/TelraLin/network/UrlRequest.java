/*
 * Sends a bodiless request to whatever URL the caller last passed to execute(String);
 * VoucherRequest reuses this unchanged.
 */
package com.TelraLin.network;

import android.content.Context;

/**
 * A GET of the URL its caller gives.
 */
public class UrlRequest extends ApiRequest {

    private String url;

    public UrlRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void execute(String url) {
        this.url = url;
        execute();
    }

    @Override
    public void execute() {
        send(url, null);
    }
}
