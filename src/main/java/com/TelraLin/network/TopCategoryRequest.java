/*
 * Requests the top categories from the fixed TOP_CATEGORIES_URL with no body, so execute can run
 * straight after construction.
 */
package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

/**
 * Fetches the shop's top categories: {status, results[{name, store_front_id}]}.
 */
public class TopCategoryRequest extends ApiRequest {

    public TopCategoryRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    @Override
    public void execute() {
        send(ApiUrls.TOP_CATEGORIES_URL, null);
    }
}
