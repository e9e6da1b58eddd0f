/*
 * Runs a one-time-code login step: the user types the code or an incoming SMS fills it in, and
 * once four digits are in the field the text watcher saves them and sends the verify request.
 * Every network reply comes back to onResponse, which branches on the request code: 1000 is
 * verify, 1001 is resend, 423 fetches the address and 428 adds one. A good verify stores the token
 * and user data in the "user_login_pref" prefs and in the shared user identity, syncs the saved
 * address, logs analytics for the flow in loginType and closes with a result. The SMS receiver is
 * registered in onResume and unregistered in onPause, so codes are read only while the screen is
 * in front.
 */
package com.TelraLin.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.common.address.AddressManager;
import com.TelraLin.common.util.ApiUrls;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.helper.BackNavigator;
import com.TelraLin.model.AddressData;
import com.TelraLin.network.AddAddressRequest;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.parser.AddressParser;
import com.TelraLin.ui.customviews.CustomEditText;
import com.TelraLin.ui.customviews.TextViewRRegular;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays OTP box to enter otp.
 */
public class OTPActivity extends BaseActivity implements View.OnClickListener, ApiResponseListener {

    /**
     * Built once in onCreate, so onResume and onPause register and unregister the same instance.
     */
    SmsReceiver smsReceiver;
    /**
     * Flow code, matching the analytics labels used below: 100 login, 101 advertise, 102 review,
     * 103 my addresses, 104 my orders, 105 verify order. A missing extra gives 0, which onClick
     * treats as plain login and onResponse matches to no case.
     */
    int loginType;
    ApiRequest otpVerifyRequest;
    ApiRequest resendOtpRequest;
    ApiRequest addressRequest;
    String verifyUrl;
    String otpUrl;
    ProgressDialog progressDialog;
    /**
     * Login prefs, opened once in onCreate; trackResendClick reads the mobile number here and the
     * text watcher writes the entered code here.
     */
    SharedPreferences loginPrefs;
    String savedValue;
    Context context;
    CustomEditText otpEntryField;
    TextView otpMessageText;
    TextViewRRegular headerText;
    ImageView backButton;
    TextView resendText;
    RelativeLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        smsReceiver = new SmsReceiver(this);
        context = this;
        // Opens the keyboard with the screen so the user can type the code at once.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        bindViews();
        otpEntryField.requestFocus();
        progressDialog = new ProgressDialog(context);
        // Mode 0 is private mode. Every method in this screen that reads "user_login_pref" gets
        // this same file.
        loginPrefs = getSharedPreferences("user_login_pref", 0);
        loginType = getIntent()
                .getIntExtra("login_type", 0);
        // ORs in the underline flag so the view's other paint flags are kept.
        resendText.setPaintFlags(resendText.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        verifyUrl = ApiUrls.BASE_URL + "user/auth/otp/verify";
        otpUrl = ApiUrls.BASE_URL + "user/auth/otp";
        headerText.setText(R.string.otp_header_msg);
        // The whole ll_otp_layout area acts as the resend control (see onClick).
        findViewById(R.id.ll_otp_layout).setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Every change to the field passes through the watcher, including text set by setOtpText
        // from an SMS.
        otpEntryField.addTextChangedListener(new OtpTextWatcher(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for the system SMS-received broadcast. It is registered on each resume and
        // paired with the unregister in onPause.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver,intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must match the register in onResume; without it the receiver stays registered after the
        // screen leaves the foreground.
        unregisterReceiver(smsReceiver);
    }

    private void resendOtp() {
        // The progress layout is hidden again in onResponse or onError.
        progressLayout.setVisibility(View.VISIBLE);
        // Code 1001 comes back to onResponse, which only logs the reply. A failure goes to
        // onError and closes the screen.
        resendOtpRequest = ApiRequestFactory.create(context,
                1001, "RESEND_OTP_VOLLEY", this);
        resendOtpRequest.execute();
    }


    /**
     * Called by OtpTextWatcher once four digits are present, so an SMS fill also verifies without
     * a tap.
     */
    final void verifyOtp() {
        progressLayout.setVisibility(View.VISIBLE);
        // Code 1000 must stay in step with the verify branch of onResponse.
        otpVerifyRequest = ApiRequestFactory.create(context,
                1000, "OTP_VERIFY_VOLLEY", this);
        otpVerifyRequest.execute();

    }

    private void closeWithSlideOut() {
        // The transition is overridden right after finish so the back slide animation replaces the
        // default exit.
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.ivBackBtn);
        headerText = (TextViewRRegular) findViewById(R.id.tvHeader);
        resendText = (TextView) findViewById(R.id.tvResend);
        progressLayout = (RelativeLayout) findViewById(R.id.rlProgressBar);
        otpMessageText = (TextView) findViewById(R.id.tv_otp_msg);
        otpEntryField = (CustomEditText) findViewById(R.id.et_otp_entry_field);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The back icon finishes without the slide-out animation that the system back key
            // gets.
            case R.id.ivBackBtn:
                finish();
                break;

            case R.id.ll_otp_layout:
                String appMode = AppUtils.getAppMode();
                if (loginType == 102) {
                    EventTracker.trackEvent("Write a Review",
                            "V3 Write a Review",
                            "Step 2 - Resend OTP Click",AppUtils.getLocationString(this)+","+appMode);
                    trackResendClick("V3 Write a Review");
                } else if (loginType == 101) {
                    EventTracker.trackEvent("Advertise", "V3 Advertise",
                            "Step 2 - Resend OTP Click",AppUtils.getLocationString(this)+","+appMode);
                    trackResendClick("V3 Advertise");
                } else if (loginType == 103) {
                    EventTracker.trackEvent("My Addresses",
                            "V3 My Addresses",
                            "Step 2 - Resend OTP Click",AppUtils.getLocationString(this)+","+appMode);
                    trackResendClick("V3 My Addresses");
                }  else if (loginType == 105) {
                    EventTracker.trackEvent("Verify Order",
                            "V3 Verify Order",
                            "Step 1 - Verify Number Click",AppUtils.getLocationKey(this)+","+appMode);
                    trackResendClick("V3 Verify Order");
                } else {
                    EventTracker.trackEvent("Login", "V3 Login",
                            "Step 2 - Resend OTP Click",AppUtils.getLocationString(this)+","+appMode);
                    trackResendClick("V3 Login");
                }
                resendOtp();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // The base call already finishes the screen; closeWithSlideOut adds the slide-out
        // transition.
        super.onBackPressed();
        closeWithSlideOut();
    }



    private void clearOtpEntry() {
        // Setting an empty string leaves length 0, so the watcher sends nothing until four digits
        // are entered again.
        otpEntryField.setText("");
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Hidden first for every request code, whichever branch runs below.
        progressLayout.setVisibility(View.GONE);

        if (requestCode == 1000) {
            // saveLoginData returns "" when the reply has no "ua" key or does not parse, and a
            // blank token is treated as a wrong code.
            String token = saveLoginData(response);
            if (token != null && token.trim().length() > 0) {
                Log.d("OTPActivity", "token received");
                // A local copy of the same "user_login_pref" file as the loginPrefs field.
                SharedPreferences loginPrefs = getSharedPreferences(
                        "user_login_pref", 0);
                String userName = loginPrefs.getString("user_name", null);
                String mobileNumber = loginPrefs.getString("mobile_number", null);
                AskMe.userIdentity.setMobileNumber(mobileNumber);
                AskMe.userIdentity.setUserName(userName);
                AskMe.userIdentity.setVerified(true);
                // Reads the user id that saveLoginData just wrote, or "" if the reply carried
                // none.
                AskMe.userIdentity.setUserId(this.loginPrefs.getString("user_id", ""));
                SharedPreferences.Editor editor = loginPrefs.edit();
                // Marks the stored login as verified.
                editor.putBoolean("verified", true);
                editor.apply();
                AppUtils.hideKeyboard(otpEntryField, this);
                Toast.makeText(context, "User Verified.", Toast.LENGTH_SHORT).show();
                // With a locally saved default address, it posts that address (428), and a
                // successful post then fetches the address list. Without one, it fetches directly
                // (423). In flow 103 it does no fetch.
                if (AddressManager.getInstance(this).getDefaultAddress() != null) {
                    addUserAddress();
                } else {
                    if (loginType != 103)
                        fetchUserAddress();
                }

                String mode = AppUtils.getAppMode();
                HashMap<String, String> data = new HashMap<>();
                data.put("App Mode", mode);
                // The payload holds the mobile number from the prefs and the app mode.
                data.put("Verify OTP click", loginPrefs.getString("mobile_number", ""));
                // Flow 100 leaves through BackNavigator and returns without setting a result. Flow
                // 105 returns result 105 with the login type. Every other flow, including an
                // unknown type, reaches the RESULT_OK result that carries the login type.
                switch (loginType) {
                    case 100:

                        ParamEventLogger.logEvent("V3 Login", data);
                        AnalyticsTracker.track("V3 Login", data, context);
                        EventTracker.trackEvent("Login", "V3 Login",
                                "Step 2 - Verify OTP Click", AppUtils.getLocationString(this) + "," + mode);

                        notifyLoginSuccess();
                        return;

                    case 102:

                        ParamEventLogger.logEvent("V3 Write a Review", data);
                        AnalyticsTracker.track("V3 Write a Review", data, context);
                        EventTracker.trackEvent("Write a Review",
                                "V3 Write a Review",
                                "Step 2 - Verify OTP Click", AppUtils.getLocationString(this) + "," + mode);
                        break;
                    case 101:

                        ParamEventLogger.logEvent("V3 Advertise", data);
                        AnalyticsTracker.track("V3 Advertise", data, context);
                        EventTracker.trackEvent("Advertise", "V3 Advertise",
                                "Step 2 - Verify OTP Click", AppUtils.getLocationString(this) + "," + mode);
                        break;

                    case 103:

                        ParamEventLogger.logEvent("V3 My Addresses", data);
                        AnalyticsTracker.track("V3 My Addresses", data, context);
                        EventTracker.trackEvent("My Addresses",
                                "V3 My Addresses",
                                "Step 2 - Verify OTP Click", AppUtils.getLocationKey(this) + "," + mode);
                        break;
                    case 104:

                        ParamEventLogger.logEvent("V3 My Orders", data);
                        AnalyticsTracker.track("V3 My Orders", data, context);
                        EventTracker.trackEvent("My Orders",
                                "V3 My Orders",
                                "Step 2 - Verify OTP Click", AppUtils.getLocationKey(this) + "," + mode);
                        break;

                    case 105:

                        ParamEventLogger.logEvent("V3 Verify Order", data);
                        AnalyticsTracker.track("V3 Verify Order", data, context);
                        EventTracker.trackEvent("Verify Order",
                                "V3 Verify Order",
                                "Step 2 - Verify OTP Click", AppUtils.getLocationKey(this) + "," + mode);
                        Intent verifiedIntent = new Intent();
                        verifiedIntent.putExtra("login_type", loginType);
                        setResult(105, verifiedIntent);
                        finish();
                        return;
                }
                Intent intent = new Intent();
                intent.putExtra("login_type", loginType);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // Wrong or blank code: the field is cleared so the user can type again, and the
                // screen stays open.
                Toast.makeText(context,
                        "Enter Correct OTP", Toast.LENGTH_SHORT)
                        .show();
                clearOtpEntry();

            }
        } else if (requestCode == 1001) {
            // A resend reply is only logged; the user waits for the new code.
            logResendResponse(response);
        } else if (requestCode == 423) {
            // Reads the "default" object from the address reply and stores it as the local default
            // address.
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("error")) {
                    String error = jsonObject.optString("error", "Some error occurred");
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject addressJson = jsonObject.optJSONObject("default");
                    AddressData defaultAddress = AddressParser.parse(addressJson);

                    // The parser may return null, for example when "default" is absent, and then
                    // nothing is stored.
                    if (defaultAddress != null) {
                        AddressManager.getInstance(context).storeAddress(defaultAddress);
                    }
                }
            } catch (JSONException e) {
                com.crittercism.app.Crittercism.logHandledException(e);
            }
        } else if (requestCode == 428) {
            // On a successful add, the address list is fetched again, except in flow 103.
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("error")) {
                    String error = jsonObject.optString("error", "Couldn't add Address");
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                } else {
                    if (loginType != 103)
                        fetchUserAddress();
                }
            } catch (JSONException e) {
                com.crittercism.app.Crittercism.logHandledException(e);
            }
        }

    }


    private void notifyLoginSuccess() {
        // Flow 100 leaves through BackNavigator instead of returning a result.
        BackNavigator.navigateBack(this);
    }

    @Override
    public void onError(VolleyError error) {
        // Any failed request, whether verify, resend or an address call, hides progress, reports
        // the error and closes the screen.
        progressLayout.setVisibility(View.GONE);
        AppUtils.handleNetworkError(error, this);

        Crittercism.logHandledException(error);

        finish();
    }

    /**
     * Writes the token, login status, user id and last-seen time from the verify reply into the
     * login prefs and returns the token. It returns "" for a null reply, for a reply without "ua",
     * or when parsing fails before "ua" is read.
     */
    private String saveLoginData(String data) {
        String token = "";
        if (data != null) {
            SharedPreferences loginPrefs = context.getSharedPreferences(
                    "user_login_pref", 0);
            SharedPreferences.Editor editor = loginPrefs.edit();
            try {
                JSONObject jsonObject = new JSONObject(data);


                // The token is stored and returned only when "ua" is present.
                if (jsonObject.has("ua")) {
                    token = jsonObject.optString("ua");
                    editor.putString("token", token);
                    AskMe.userIdentity.setToken(token);
                }
                editor.putString("login_status",
                        jsonObject.optString("login_status"));
                // The user id comes from "user.userid" first and is then replaced by a top-level
                // "userid". For example, {"user":{"userid":"7"},"userid":"9"} stores "9".
                JSONObject userJson = jsonObject.optJSONObject("user");
                if (userJson != null) {
                    editor.putString("user_id", userJson.optString("userid"));
                }
                if (jsonObject.has("userid")) {
                    editor.putString("user_id", jsonObject.optString("userid"));
                }
                if (jsonObject.has("lastSeen")) {
                    editor.putLong("last_seen", jsonObject.optLong("lastSeen"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Applied even after a JSON failure, so anything put before the failure is kept.
            editor.apply();
        }
        return token;
    }

    private void logResendResponse(String data) {
        Log.d("OTPActivity", "Resend Response - " + data);
    }

    private void trackResendClick(String screenLabel) {
        // Sends the resend click with the mobile number and app mode to both analytics trackers
        // under the flow's screen label.
        String mode = AppUtils.getAppMode();
        HashMap<String, String> data = new HashMap<>();
        data.put("Resend click", loginPrefs.getString("mobile_number", ""));
        data.put("App Mode", mode);

        ParamEventLogger.logEvent(screenLabel, data);
        AnalyticsTracker.track(screenLabel, data, context);
    }


    /**
     * Null is ignored. Setting the text triggers the watcher, so a four-digit SMS code starts
     * verification.
     */
    final void setOtpText(String otpText) {

        if (otpText != null) {
            otpEntryField.setText(otpText);
            // Moves the cursor to the end of the filled code.
            otpEntryField.setSelection(otpText.length());
        }

    }

    /**
     * Request 423; its reply stores the server's default address in onResponse.
     */
    private void fetchUserAddress() {
        addressRequest = ApiRequestFactory.create(context,
                423, "USER_ADDRESS_VOLLEY", this);
        progressLayout.setVisibility(View.VISIBLE);
        addressRequest.execute();
    }

    private void addUserAddress() {


        // The factory must return an AddAddressRequest for code 428, or this cast fails.
        AddAddressRequest request = (AddAddressRequest) ApiRequestFactory.create(context,
                428, "ADD_ADDRESS_VOLLEY", this);
        JSONObject jsonObject = buildAddressJson();
        // A null body means building it failed, so no request is sent and progress stays hidden.
        if (jsonObject != null) {
            progressLayout.setVisibility(View.VISIBLE);
            request.execute(jsonObject);

        }
    }


    private JSONObject buildAddressJson() {
        JSONObject mRequestParams = null;
        // Both callers reach this only after checking that a default address exists.
        AddressData address = AddressManager.getInstance(this).getDefaultAddress();
        try {
            mRequestParams = new JSONObject();
            mRequestParams.put("name", address.getName());
            mRequestParams.put("phone", address.getMobileNumber());
            mRequestParams.put("email", address.getEmail());
            mRequestParams.put("city", address.getCity());
            mRequestParams.put("firstline", address.getStreet());
            mRequestParams.put("state", address.getState());
            mRequestParams.put("pincode", address.getPincode());
            mRequestParams.put("label", address.getLabel());
            mRequestParams.put("landmark", address.getLandmark());
            // The posted copy is sent with isdefault set to false.
            mRequestParams.put("isdefault", false);
        } catch (JSONException e) {
            com.crittercism.app.Crittercism.logHandledException(e);
            mRequestParams = null;
        }
        return mRequestParams;
    }

    /** Digits of the OTP. */
    static final int OTP_LENGTH = 4;

    /** Reads an incoming SMS and fills the OTP field with the first 4-digit code in it. */
    static class SmsReceiver extends BroadcastReceiver {
        /**
         * Matches a standalone run of exactly four digits. For example, "Code 4821." yields
         * "4821", while "123456" gives no match because there is no word boundary inside the
         * digits.
         */
        private static final Pattern OTP_PATTERN = Pattern.compile("\\b(\\d{" + OTP_LENGTH + "})\\b");
        private final OTPActivity activity;

        SmsReceiver(OTPActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Splits the broadcast into its SMS parts and returns early when there are none.
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (messages == null) {
                return;
            }
            // The first message with a match fills the field and stops the loop; later parts are
            // ignored.
            for (SmsMessage message : messages) {
                if (message == null || message.getMessageBody() == null) {
                    continue;
                }
                Matcher matcher = OTP_PATTERN.matcher(message.getMessageBody());
                if (matcher.find()) {
                    activity.setOtpText(matcher.group(1));
                    return;
                }
            }
        }
    }

    /**
     * Once the full code is in the field, keeps it for the verify request (pref "otp") and
     * verifies it.
     */
    static class OtpTextWatcher implements TextWatcher {
        private final OTPActivity activity;

        OtpTextWatcher(OTPActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires only at exactly four characters. For example, "482" does nothing and "4821"
            // verifies; clearing the field to 0 does nothing.
            if (s.length() == OTP_LENGTH) {
                activity.loginPrefs.edit().putString("otp", s.toString()).apply();
                activity.verifyOtp();
            }
        }
    }
}
