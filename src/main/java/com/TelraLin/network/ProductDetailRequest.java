package com.TelraLin.network;

import android.content.Context;

/**
 * 416: one product's details, GET on the URL the product page builds (ApiUrls.PRODUCT_DETAIL + id).
 */
public class ProductDetailRequest extends ApiRequest {

    private String url;

    public ProductDetailRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void send(String url) {
        this.url = url;
        execute();
    }

    @Override
    public void execute() {
        send(url, null);
    }
}
