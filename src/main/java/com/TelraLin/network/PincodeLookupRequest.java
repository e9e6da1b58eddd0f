/*
 * Looks up a pincode with a GET. send(String) stores the pincode and calls execute, which appends
 * it to the path as given, so "560001" is fetched from BASE_URL + "location/pincode/560001".
 */
package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

/**
 * 422: the city and state of a pincode, {"status":"success","data":[{pincode, city, state}]}.
 */
public class PincodeLookupRequest extends ApiRequest {

    private String pincode;

    public PincodeLookupRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    /**
     * This one-argument send is separate from ApiRequest's two-argument send(url, body), and only
     * this one stores the pincode.
     */
    public void send(String pincode) {
        this.pincode = pincode;
        execute();
    }

    @Override
    public void execute() {
        send(ApiUrls.BASE_URL + "location/pincode/" + pincode, null);
    }
}
