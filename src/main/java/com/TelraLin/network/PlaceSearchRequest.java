package com.TelraLin.network;

import android.content.Context;
import android.net.Uri;

import com.TelraLin.common.util.ApiUrls;

/**
 * Looks up places to review in a city: request code 402 asks for suggestions, 403 for the full
 * listing search.
 */
public class PlaceSearchRequest extends ApiRequest {

    private String query = "";
    private String city = "";

    public PlaceSearchRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void search(String query, String city) {
        this.query = query;
        this.city = city;
        execute();
    }

    @Override
    public void execute() {
        String path = requestCode == 402 ? "reviews/places/suggest" : "reviews/places";
        send(ApiUrls.BASE_URL + path + "?query=" + Uri.encode(query) + "&city=" + Uri.encode(city), null);
    }
}
