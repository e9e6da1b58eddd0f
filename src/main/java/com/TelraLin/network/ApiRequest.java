package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.RequestManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * A request to the API server, sent on the app's queue; its reply reaches the listener with the
 * request code it was created with.
 */
public abstract class ApiRequest {

    protected final Context context;
    protected final int requestCode;
    protected final ApiResponseListener listener;

    public ApiRequest(Context context, int requestCode, ApiResponseListener listener) {
        this.context = context;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    /** Sends the request this class stands for with what it was given. */
    public abstract void execute();

    /** Sends a GET, or a POST of the JSON body when the body is not null. */
    protected void send(String url, String jsonBody) {
        send(jsonBody == null ? Request.Method.GET : Request.Method.POST, url, jsonBody);
    }

    protected void send(int method, String url, final String jsonBody) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response, requestCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return jsonBody == null ? null : jsonBody.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }
        };
        RequestManager.getRequestQueue().add(request);
    }
}
