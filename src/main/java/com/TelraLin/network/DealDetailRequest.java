package com.TelraLin.network;

import android.content.Context;

/**
 * Fetches one deal with its offers from the deal detail URL (ApiUrls.DEAL_DETAIL_URL + deal id).
 */
public class DealDetailRequest extends UrlRequest {

    public DealDetailRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }
}
