package com.TelraLin.network;

import com.android.volley.VolleyError;

/**
 * Receives the reply of an ApiRequest: the body with the request's code, or the error.
 */
public interface ApiResponseListener {

    void onResponse(String response, int requestCode);

    void onError(VolleyError error);
}
