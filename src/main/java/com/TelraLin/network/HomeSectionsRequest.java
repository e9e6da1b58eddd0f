/*
 * Fetches the home sections for a city. fetchSections stores the city and then sends a GET, and
 * the city is URI-encoded, so "New Delhi" goes out as city=New%20Delhi&client=android.
 */
package com.TelraLin.network;

import android.content.Context;
import android.net.Uri;

import com.TelraLin.common.util.ApiUrls;

/**
 * Fetches the home sections of a city (HomeResponse).
 */
public class HomeSectionsRequest extends ApiRequest {

    private String city;

    public HomeSectionsRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void fetchSections(String city) {
        this.city = city;
        execute();
    }

    @Override
    public void execute() {
        send(ApiUrls.HOME_URL + "?city=" + Uri.encode(city) + "&client=android", null);
    }
}
