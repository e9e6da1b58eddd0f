/*
 * Checks a coupon by posting a body built by the caller. execute(JSONObject) stores the body and
 * then sends it, so the plain execute() needs a body already stored, or body.toString() throws
 * NullPointerException.
 */
package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

import org.json.JSONObject;

/**
 * 426: checks a coupon against the cart.
 */
public class CheckCouponRequest extends ApiRequest {

    private JSONObject body;

    public CheckCouponRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void execute(JSONObject body) {
        this.body = body;
        execute();
    }

    @Override
    public void execute() {
        send(ApiUrls.BASE_URL + "coupons/check", body.toString());
    }
}
