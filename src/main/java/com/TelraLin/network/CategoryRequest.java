/*
 * Fetches the ad categories. It needs no input, so execute can run right after construction, and
 * the null body makes ApiRequest send a GET and pass on the reply text.
 */
package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

/**
 * Fetches the ad categories: [{CategoryID, CategoryName, parent_category_id}].
 */
public class CategoryRequest extends ApiRequest {

    public CategoryRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    @Override
    public void execute() {
        send(ApiUrls.BASE_URL + "unified/v1/ads/categories", null);
    }
}
