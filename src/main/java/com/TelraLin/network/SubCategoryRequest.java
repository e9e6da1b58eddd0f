package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

/**
 * Fetches the sub-categories of the ad category whose id is the request code:
 * [{SubCategoryID, SubCategoryName, CategoryID}].
 */
public class SubCategoryRequest extends ApiRequest {

    public SubCategoryRequest(Context context, int categoryId, ApiResponseListener listener) {
        super(context, categoryId, listener);
    }

    @Override
    public void execute() {
        send(ApiUrls.BASE_URL + "unified/v1/ads/categories/" + requestCode + "/subcategories", null);
    }
}
