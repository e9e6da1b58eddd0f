package com.TelraLin.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.TelraLin.common.util.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in with the name and phone kept in "user_login_pref" (written just before by
 * AppUtils.saveUserDetails); the server then sends an OTP to the phone.
 */
public class LoginRequest extends ApiRequest {

    public LoginRequest(Context context, int requestCode, ApiResponseListener listener) {
        super(context, requestCode, listener);
    }

    @Override
    public void execute() {
        SharedPreferences prefs = context.getSharedPreferences("user_login_pref", Context.MODE_PRIVATE);
        JSONObject body = new JSONObject();
        try {
            body.put("name", prefs.getString("user_name", ""));
            body.put("phone", prefs.getString("mobile_number", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(ApiUrls.BASE_URL + "user/auth/login", body.toString());
    }
}
