package com.TelraLin.network;

import android.content.Context;

/**
 * Makes the request that a key names.
 */
public class ApiRequestFactory {

    public static ApiRequest create(Context context, int requestCode, String key, ApiResponseListener listener) {
        switch (key) {
            // net: search box, provider (issue 3)
            // home: home, drawer, city picker, see all, info (issue 4)
            // search: search results, places, deals, categories (issue 5)
            // buy: products, cart, checkout, orders, addresses (issue 6)
            // login: login, OTP, reviews, gallery, post ad (issue 7)
            // push: push (issue 8)
            default:
                throw new IllegalArgumentException("No request for " + key);
        }
    }
}
