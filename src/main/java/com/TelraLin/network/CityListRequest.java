/*
 * Fetches the city list from a fixed URL with no input, so execute works straight after
 * construction, and the null body makes ApiRequest send it as a GET.
 */
package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

/**
 * Fetches the cities the app serves: {cities[{name, areas[]}]}.
 */
public class CityListRequest extends ApiRequest {

    public CityListRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    @Override
    public void execute() {
        send(ApiUrls.CITIES_URL, null);
    }
}
