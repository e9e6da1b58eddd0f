package com.TelraLin.network;

import android.content.Context;

/**
 * Asks the deals service for a voucher of a deal's offer; the URL carries the deal, the offer and
 * who downloads it. The reply is {"DealVoucher":{"code":...}}.
 */
public class VoucherRequest extends UrlRequest {

    public VoucherRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }
}
