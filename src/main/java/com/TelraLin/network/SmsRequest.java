package com.TelraLin.network;

import android.content.Context;

import com.TelraLin.common.util.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has the backend send a text message to a phone number on behalf of a named user.
 */
public class SmsRequest extends ApiRequest {

    private final JSONObject body = new JSONObject();

    public SmsRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    public void execute(String phone, String text, String name) {
        try {
            body.put("phone", phone);
            body.put("text", text);
            body.put("name", name);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        execute();
    }

    @Override
    public void execute() {
        send(ApiUrls.BASE_URL + "unified/v1/sms/send", body.toString());
    }
}
