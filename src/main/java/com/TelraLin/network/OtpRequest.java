package com.TelraLin.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.TelraLin.common.util.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OTP calls for the phone kept in "user_login_pref": with verify, checks the code the OTP
 * screen kept there under "otp"; otherwise has a new code sent.
 */
public class OtpRequest extends ApiRequest {

    private final boolean verify;

    public OtpRequest(Context context, int requestCode, ApiResponseListener listener, boolean verify) {
        super(context, requestCode, listener);
        this.verify = verify;
    }

    @Override
    public void execute() {
        SharedPreferences prefs = context.getSharedPreferences("user_login_pref", Context.MODE_PRIVATE);
        JSONObject body = new JSONObject();
        try {
            body.put("phone", prefs.getString("mobile_number", ""));
            if (verify) {
                body.put("otp", prefs.getString("otp", ""));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(ApiUrls.BASE_URL + (verify ? "user/auth/otp/verify" : "user/auth/otp"), body.toString());
    }
}
