/*
 * Requests the sticker list from reviews/stickers under the base URL with no body, so execute
 * needs no setup call first.
 */
package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

/**
 * Fetches the review stickers, grouped by star rating.
 */
public class StickerRequest extends ApiRequest {

    public StickerRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    @Override
    public void execute() {
        send(ApiUrls.BASE_URL + "reviews/stickers", null);
    }
}
