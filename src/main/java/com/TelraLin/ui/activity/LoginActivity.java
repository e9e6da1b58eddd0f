/*
 * Collects a name and a 10-digit phone number, sends a login request, then opens an OTP screen and
 * finally routes to the screen that the login_type extra asked for. The submit button first asks
 * for the SMS permissions, and the permission callback runs submitLogin, which validates input,
 * saves the details, logs analytics and fires the request. onResponse either parses the login
 * reply and opens OTPActivity, or, for call type 423, stores a default address and navigates on.
 * The OTP screen's result comes back through onActivityResult, and loginType, userName and
 * mobileNumber are fields shared by all these steps.
 */
package com.TelraLin.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.common.address.AddressManager;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.model.AddressData;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.parser.AddressParser;
import com.TelraLin.ui.customviews.TextViewRRegular;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ApiResponseListener {
    ImageView backButton;
    TextView submitButton, headerText;
    ApiRequest loginRequest;
    EditText phoneInput, nameInput;
    ProgressDialog progressDialog;
    RelativeLayout progressLayout;
    Context appContext;
    /**
     * Prefilled from user_login_pref, or from the buyer extras for type 105, and then overwritten
     * with the trimmed field text by validateInput.
     */
    String userName;
    String mobileNumber;
    /**
     * Defaults to 100 when the extra is absent. It picks the header, the analytics labels, the
     * request built by ApiRequestFactory and the screen opened after login: 101 post ad, 102
     * review list, 103 address list, 104 orders, 105 returns a result to the caller.
     */
    int loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        appContext = this;
        progressDialog = new ProgressDialog(appContext);
        int appMode = AskMe.getInstance().getAppMode();
        bindViews();

        // The saved name and number prefill the fields. For type 105 they are replaced by the
        // buyer_name and buyer_phone extras, and a missing extra gives null, which leaves that
        // field as laid out.
        SharedPreferences loginPreferences = getSharedPreferences("user_login_pref", MODE_PRIVATE);
        userName = loginPreferences.getString("user_name", null);
        mobileNumber = loginPreferences.getString("mobile_number", null);
        loginType = getIntent().getIntExtra("login_type", 100);
        if (loginType == 101) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(R.string.header_login_advertise);
        } else if (loginType == 102) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(R.string.header_login_review);
        } else if (loginType == 103) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(R.string.header_login_address);
        } else if (loginType == 105) {
            userName = getIntent().getStringExtra("buyer_name");
            mobileNumber = getIntent().getStringExtra("buyer_phone");
        } else if (appMode == AskMe.MODE_BAZAAR && loginType != 103) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(R.string.header_login);
        }
        Log.d("LoginActivity", "Login Type - " + loginType);

        if (mobileNumber != null) {
            phoneInput.setText("");
            phoneInput.append(mobileNumber);
        }
        if (userName != null) {
            nameInput.setText("");
            nameInput.append(userName);
        }
        // The keyboard action on the phone field calls submitLogin directly and skips the
        // permission request. Giving progressLayout a click listener makes it consume taps while a
        // request runs, since onClick has no case for its id.
        phoneInput.setOnEditorActionListener(new EditorActionListener(this));
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
    }


    /**
     * Asks for RECEIVE_SMS and READ_SMS under request code 103. The answer arrives in
     * onRequestPermissionsResult, which carries on with the login, so this is the first step of
     * the submit button.
     */
    private void requestSmsPermission() {
        String permission = Manifest.permission.RECEIVE_SMS;
        String permission2 = Manifest.permission.READ_SMS;

        ActivityCompat.requestPermissions(this, new String[]{permission,permission2}, 103);
    }

    @Override
    public void onClick(View view) {
        // Only the submit and back ids act; clicks on the progress overlay fall through with no
        // case.
        switch (view.getId()) {
            case R.id.tv_login:
                requestSmsPermission();
                break;
            case R.id.ivBackBtn:
                handleBackNavigation();
                break;
        }
    }
    
    /**
     * Hides the keyboard, then validates and sends. It is called both from the permission callback
     * and from EditorActionListener.
     */
    final void submitLogin() {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
        Log.d("LoginActivity", "Calling Rest API for login");
        verifyAndLogin();
    }

    private void verifyAndLogin() {
        // A failed validation stops here; validateInput has already shown the message.
        if (validateInput()) {
            // The values are saved before the request is created; create receives no name or
            // number of its own.
            AppUtils.saveUserDetails(appContext, userName, mobileNumber);
            String appMode = AppUtils.getAppMode();
            // Each type logs one "Step 1 - Verify Number Click" event under its own category and
            // page name. Type 105 uses the buyer tracking label instead of the user one, and 104
            // falls to the generic Login branch.
            if (loginType == 101) {
                EventTracker.trackEvent("Advertise", "V3 Advertise", "Step 1 - Verify Number Click", AppUtils.getUserTrackingLabel(this) + "," + appMode);
                trackVerifyClick("V3 Advertise");
            } else if (loginType == 102) {
                EventTracker.trackEvent("Write a Review", "V3 Write a Review", "Step 1 - Verify Number Click", AppUtils.getUserTrackingLabel(this) + "," + appMode);
                trackVerifyClick("V3 Write a Review");
            } else if (loginType == 103) {
                EventTracker.trackEvent("Manage Addresses", "V3 My Addresses", "Step 1 - Verify Number Click", AppUtils.getUserTrackingLabel(this) + "," + appMode);
                trackVerifyClick("V3 My Addresses");
            } else if (loginType == 105) {
                EventTracker.trackEvent("Verify Order", "V3 Verify Order", "Step 1 - Verify Number Click", AppUtils.getBuyerTrackingLabel(this) + "," + appMode);
                trackVerifyClick("V3 Verify Order");
            } else {
                EventTracker.trackEvent("Login", "V3 Login", "Step 1 - Verify Number Click", AppUtils.getUserTrackingLabel(this) + "," + appMode);
                trackVerifyClick("V3 Login");
            }
            // The reply comes back through onResponse or onError on this activity, and both of
            // them hide the overlay shown here.
            loginRequest = ApiRequestFactory.create(appContext, loginType, "LOGIN_VOLLEY", this);
            loginRequest.execute();
            progressDialog.setMessage(getResources().getString(R.string.message_please_wait));
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads both fields fresh into userName and mobileNumber and reports only the first problem
     * found: an empty name, then an empty phone, then a length other than 10. For example, "
     * 9876543210 " trims to 10 characters and passes, while "987654321" has 9 and shows
     * error_enter_valid_phone.
     */
    private boolean validateInput() {
        boolean validationResult = false;

        userName = nameInput.getText().toString().trim();
        mobileNumber = phoneInput.getText().toString().trim();
        if (userName.isEmpty()) {
            AppUtils.showMessage(appContext, getString(R.string.error_enter_your_name));
        } else if (mobileNumber.isEmpty()) {
            AppUtils.showMessage(appContext, getString(R.string.error_enter_your_phone));
        } else if (mobileNumber.length() != 10) {
            AppUtils.showMessage(appContext, getString(R.string.error_enter_valid_phone));
        } else {
            validationResult = true;
        }

        return validationResult;
    }

    /**
     * Uses request code 123 and passes the current loginType. onActivityResult later takes
     * login_type from the returned data.
     */
    private void openOtpScreen() {
        Intent intent = new Intent(appContext, OTPActivity.class);
        intent.putExtra("login_type", loginType);
        startActivityForResult(intent, 123);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * This and the other destination openers call finish, so Back from the new screen does not
     * return to the login form.
     */
    private void openPostAd() {
        startActivity(new Intent(appContext, PostAdActivity.class));
        finish();
    }

    private void openPostReviewList() {
        Intent intent = new Intent(appContext, PostReviewListActivity.class);
        startActivity(intent);
        finish();
    }

    private void openAddressList() {
        Intent intent = new Intent(this, AddressListActivity.class);
        intent.putExtra("is_for_selection", false);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        finish();
    }

    private void openOrderList() {
        Intent intent = new Intent(this, MyOrderActivity.class);
        intent.putExtra("is_for_selection", false);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        finish();
    }

    /**
     * Both branches close the screen with the back-slide animation; only the non-notification path
     * records a navigation click. onError also calls this, so a network failure closes the
     * screen.
     */
    private void handleBackNavigation() {
        AppUtils.hideKeyboard(phoneInput, this);

        boolean fromNotification = getIntent().getBooleanExtra("notification", false);
        if (fromNotification) {
            // Calls super directly because this class's onBackPressed leads here, and calling the
            // override would recurse.
            super.onBackPressed();
            overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
            trackNavigationClick("Login");
        }

    }

    /**
     * The Back key and the back arrow share one path, so both log the navigation event.
     */
    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    /**
     * Types 101 to 104 open their screen and finish. 105 returns result code 209 to its caller.
     * Anything else, such as 100 or the 0 that onActivityResult uses when the extra is missing,
     * just closes.
     */
    private void navigateAfterLogin() {
        if (loginType == 101) {
            openPostAd();
        } else if (loginType == 102) {
            openPostReviewList();
        } else if (loginType == 103) {
            openAddressList();
        } else if (loginType == 104) {
            openOrderList();
       } else if (loginType == 105) {
            setResult(209);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            finish();
        } else {
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            finish();
        }
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.ivBackBtn);
        headerText = (TextViewRRegular) findViewById(R.id.tvHeader);
        submitButton = (TextView) findViewById(R.id.tv_login);
        phoneInput = (EditText) findViewById(R.id.etPhone);
        nameInput = (EditText) findViewById(R.id.etName);
        nameInput.setFilters(new InputFilter[]{new NameInputFilter(this)});
        progressLayout = (RelativeLayout) findViewById(R.id.rlProgressBar);
    }

    @Override
    public void onResponse(String response, int callType) {
        // Any callType other than 423 is treated as the login reply.
        progressLayout.setVisibility(View.GONE);
        // 423: response carrying the default address
        if (callType == 423) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // An error key shows a toast and keeps the user here. Otherwise a parsed default
                // address is stored when present, and navigation goes on even when it is absent. A
                // JSON failure is only logged and does not navigate.
                if (jsonObject.has("error")) {
                    String errorMessage = jsonObject.optString("error", "Some error occurred");
                    Toast.makeText(appContext, errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject addressJson = jsonObject.optJSONObject("default");
                    AddressData data = AddressParser.parse(addressJson);
                    if (data != null) {
                        AddressManager.getInstance(appContext).storeAddress(data);
                    }
                    navigateAfterLogin();
                }
            } catch (JSONException ex) {
                Crittercism.logHandledException(ex);
            }
            return;
        }
        // parseLoginResponse returns null both on success and when the JSON cannot be parsed, and
        // either case opens the OTP screen. A server error message is only logged.
        String errorMessage = parseLoginResponse(response);
        if (errorMessage == null) {
            openOtpScreen();
        } else {
            Log.d("LoginActivity", "error in login activity " + errorMessage);
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Hides the overlay, closes the screen, then reports the network error.
        progressLayout.setVisibility(View.GONE);
        handleBackNavigation();
        AppUtils.handleNetworkError(error, this);
        Crittercism.logHandledException(error);
    }

    /**
     * Returns the server's error text, or null when there is none. On success it writes user_id,
     * login_status (unverified when missing), last_seen (skipped when 0 or missing) and ua_id into
     * user_login_pref, and copies userid and ua into AskMe.userIdentity.
     */
    public String parseLoginResponse(String response) {
        String errorMessage = null;
        try {

            Log.d("LoginActivity", "login response  " + response);
            if (response != null) {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.has("error")) {
                    errorMessage = jsonResponse.optString("error");
                } else {
                    SharedPreferences preferences = appContext.getSharedPreferences("user_login_pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    /**
                     * Read user id from response and store in preferences
                     */
                    String userId = jsonResponse.optString("userid", null);
                    if (userId != null) {
                        AskMe.userIdentity.setUserId(userId);
                        editor.putString("user_id", userId);
                        editor.apply();
                        trackUserId(userId);
                    }
                    // This runs even when userid is missing, and then passes null.
                    Crittercism.setUsername(userId);
                    //Read the latest login status from the response
                    editor.putString("login_status", jsonResponse.optString("login_status", "unverified"));
                    editor.apply();
                    //Read last seen value and store it in preferences
                    long lastSeen = jsonResponse.optLong("lastSeen", 0L);
                    if (lastSeen != 0L) {
                        editor.putLong("last_seen", lastSeen);
                        editor.apply();
                    }
                    String uaId = jsonResponse.optString("ua", null);
                    if (uaId != null) {
                        AskMe.userIdentity.setUaId(uaId);
                        editor.putString("ua_id", uaId);
                        editor.apply();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crittercism.logHandledException(e);
        }

        return errorMessage;
    }

    /**
     * Sends the typed phone number and the app mode under the given page name to both analytics
     * trackers.
     */
    private void trackVerifyClick(String pageName) {
        String appMode = AppUtils.getAppMode();
        HashMap<String, String> data = new HashMap<>();
        data.put("Verify Number Click", phoneInput.getText().toString());
        data.put("App Mode", appMode);
        ParamEventLogger.logEvent(pageName, data);
        AnalyticsTracker.track(pageName, data, appContext);
    }

    private void trackNavigationClick(String pageType) {
        String appMode = AppUtils.getAppMode();
        HashMap<String, String> data = new HashMap<>();
        data.put("Navigation Click", pageType);
        data.put("App Mode", appMode);
        ParamEventLogger.logEvent("Navigation Click page type", data);
        AnalyticsTracker.track("Navigation Click page type", data, appContext);
    }

    private void trackUserId(String userId) {
        String eventName = AppUtils.getUserEventName(appContext);
        ParamEventLogger.trackUserId(eventName, userId);
        AnalyticsTracker.trackUserId(eventName, userId, appContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data, whatever the request or result code, replaces loginType with its
        // login_type extra (0 when missing) before navigating. Null data leaves the login screen
        // open.
        if (data != null) {
            loginType = data.getIntExtra("login_type", 0);
            navigateAfterLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Login goes ahead once the dialog closes; grantResults is not read, so a denied
        // permission still submits.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        submitLogin();
    }

    /** The keyboard's action on the phone field submits the login. */
    static class EditorActionListener implements TextView.OnEditorActionListener {
        private final LoginActivity activity;

        EditorActionListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            activity.submitLogin();
            return true;
        }
    }

    /** Lets only letters, spaces and dots into the name. */
    static class NameInputFilter implements InputFilter {

        NameInputFilter(LoginActivity activity) {
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isLetter(c) || c == ' ' || c == '.') {
                    kept.append(c);
                }
            }
            // Returning null accepts the input unchanged; otherwise only the allowed characters
            // are inserted. For example, pasting "Ann-2" keeps 5 characters in the loop test but
            // appends only 3, so "Ann" is inserted.
            return kept.length() == end - start ? null : kept;
        }
    }
}
