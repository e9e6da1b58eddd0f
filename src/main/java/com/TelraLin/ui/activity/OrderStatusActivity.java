/*
 * Shows the outcome of a payment. onCreate binds views, picks the success or failure panel from
 * the "paas_order_status" extra, fills in order details on success, and then shows the cashback
 * prompt only if a status message arrived. On success with checkout type 1 it empties the cart
 * provider. Retry reopens the payment web screen with this screen's intent, and the cashback
 * button sends a login request whose reply stores login data and opens the OTP screen in flow 100.
 */
package com.TelraLin.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.TelraLin.R;
import com.TelraLin.adapter.OrderItemsAdapter;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.helper.BackNavigator;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.provider.CartContract;
import com.TelraLin.provider.CartModel;
import com.TelraLin.ui.customviews.RecyclerDividerDecoration;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusActivity extends BaseActivity implements View.OnClickListener, ApiResponseListener {

    /**
     * Set from the "product_array" extra on success only.
     */
    ArrayList<CartModel> cartItems;
    OrderItemsAdapter itemsAdapter;
    View headerView;
    ProgressDialog progressDialog;
    private TextView cashbackLabel;
    private TextView orderIdText;
    TextView addressText;
    TextView totalText;
    TextView paymentModeText;
    /**
     * Set only in showOrderDetails and read by updateCashbackVisibility, so it stays null on the
     * failure path.
     */
    private String statusMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Crittercism.leaveBreadcrumb("User on Order Status Page");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_now_order_status);
        bindViews();
        setupHeader();
        setupItemList();
        // Must run before updateCashbackVisibility, because the status message is read only on
        // success; on failure it stays null and the cashback views are hidden.
        handleOrderStatus(getIntent());
        updateCashbackVisibility();

    }

    private void bindViews() {
        cashbackLabel = (TextView) findViewById(R.id.tvCashBackLabel);
        orderIdText = (TextView) findViewById(R.id.tvOrderId);
        progressDialog = new ProgressDialog(this);
        // Cannot be cancelled by the user; it is dismissed in onResponse or onError.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait");
        addressText = (TextView) findViewById(R.id.tvDeliveryAddress);
        totalText = (TextView) findViewById(R.id.tvTotalAmount);
        paymentModeText = (TextView) findViewById(R.id.tvPaymentMode);
        findViewById(R.id.btnOrderSuccessBack).setOnClickListener(this);
        findViewById(R.id.tvGetCashback).setOnClickListener(this);
        findViewById(R.id.tvStatusRetry).setOnClickListener(this);

    }

    private void setupItemList() {
        // Starts empty and is filled by showOrderDetails on success.
        itemsAdapter = new OrderItemsAdapter(new ArrayList<CartModel>(), null);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvOrderItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerDividerDecoration(this, R.drawable.recycler_divider));
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(itemsAdapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void setupHeader() {
        headerView = findViewById(R.id.incHeader);
        // The header is hidden by default and shown only on the failure path.
        headerView.setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ivBackBtn)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvHeader)).setText("Payment Failed");
    }

    private void showOrderDetails(Intent intent) {
        headerView.setVisibility(View.GONE);
        // The order id comes from the passed intent and the other fields from getIntent();
        // onCreate passes getIntent(), so they are the same.
        String orderId = intent.getStringExtra("paas_orderid");
        orderIdText.setText(String.format("Order ID - %s", orderId));
        statusMessage = getIntent().getStringExtra("paas_status_message");
        cashbackLabel.setText(statusMessage);


        cartItems = getIntent().getParcelableArrayListExtra("product_array");
        addressText.setText(getIntent().getStringExtra("address_object"));
        // String concatenation of the double. For example, 499 shows "499.0", and a missing extra
        // shows "0.0".
        totalText.setText("" + getIntent().getDoubleExtra("grand_total", 0));
        paymentModeText.setText(getIntent().getStringExtra("mode_of_payment"));
        ArrayList<CartModel> items = getIntent().getParcelableArrayListExtra("product_array");
        itemsAdapter.setItems(items);
    }

    private void handleOrderStatus(Intent intent) {
        // A missing status extra counts as success.
        int orderStatus = intent.getIntExtra("paas_order_status", PaasOrderStatus.SUCCESS.getCode());
        if (orderStatus == PaasOrderStatus.SUCCESS.getCode()) {
            // Checkout type 1 deletes every row of the cart provider, since the selection is null.
            if (getIntent().getExtras().getInt("checkout_type") == 1) {
                getContentResolver().delete(CartContract.CONTENT_URI, null, null);
            }
            showSuccessOrFailure(true);
            showOrderDetails(intent);

        } else if (orderStatus == PaasOrderStatus.FAILED.getCode()) {
            showSuccessOrFailure(false);
            headerView.setVisibility(View.VISIBLE);
            ((TextView) headerView.findViewById(R.id.tvHeader)).setText("Payment failed");
        }
    }

    private void updateCashbackVisibility() {
        View cashbackButton = findViewById(R.id.tvGetCashback);
        // Shown only for a non-empty message. Even then, the cashback button stays hidden when
        // AppUtils reports cashback as hidden.
        if (statusMessage != null && !statusMessage.isEmpty()) {
            cashbackLabel.setVisibility(View.VISIBLE);
            if (AppUtils.isCashbackHidden(this)) {
                cashbackButton.setVisibility(View.GONE);
            } else {
                cashbackButton.setOnClickListener(this);
                cashbackButton.setVisibility(View.VISIBLE);
            }
        } else {
            cashbackLabel.setVisibility(View.GONE);
            cashbackButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // BackNavigator runs first, then the base call finishes this screen.
        BackNavigator.goBack(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ivBackBtn:
            case R.id.btnOrderSuccessBack:
                onBackPressed();
                break;
            // Retry reuses this screen's intent with all its extras, retargets it to
            // PaasWebActivity, and falls through to start it and finish.
            case R.id.tvStatusRetry:
                intent = getIntent();
                intent.setClass(OrderStatusActivity.this, PaasWebActivity.class);
                // falls through to start the retry screen
            default:
                startActivity(intent);
                finish();
                break;
            case R.id.tvGetCashback:
                fetchLogin();
                break;

        }
    }

    private void fetchLogin() {
        progressDialog.show();
        // Request code 100; onResponse does not read the code, so any reply goes through
        // parseLoginResponse.
        ApiRequestFactory.create(this, 100, "LOGIN_VOLLEY", this).execute();
    }


    private void showSuccessOrFailure(boolean isSuccess) {
        View orderSuccess = findViewById(R.id.incOrderSuccess);
        View orderFailure = findViewById(R.id.incOrderFailure);
        if (isSuccess) {
            orderSuccess.setVisibility(View.VISIBLE);
            orderFailure.setVisibility(View.GONE);
        } else {
            orderSuccess.setVisibility(View.GONE);
            orderFailure.setVisibility(View.VISIBLE);
        }
        // Reports whether the order succeeded to analytics, once per panel choice.
        AnalyticsTracker.trackOrderStatus(this, isSuccess);


    }

    @Override
    public void onResponse(String response, int statusCode) {
        // statusCode is not read. Any reply without an "error" key opens the OTP screen. A null
        // reply also yields null, so it opens the OTP screen as well; an unparsable one does not.
        String error = parseLoginResponse(response);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (error == null) {
            openOtpScreen();
        } else {
            Toast.makeText(this, "Unable to process your request right now.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns the server's "error" text, the parse error's message for an unparsable reply, or
     * null otherwise. On a reply without an error, it stores the user id, login status, last seen
     * time and ua id in the login prefs.
     */
    public String parseLoginResponse(String response) {
        String resultMessage = null;
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("error")) {
                    resultMessage = jsonObject.optString("error");
                } else {
                    SharedPreferences loginPrefs = getSharedPreferences("user_login_pref", 0);
                    SharedPreferences.Editor editor = loginPrefs.edit();


                    // The user id is stored and sent to analytics only when the "userid" key is
                    // present.
                    String userId = jsonObject.optString("userid", null);
                    if (userId != null) {
                        editor.putString("user_id", userId);
                        editor.apply();
                        sendLoginAnalytics(userId);
                    }

                    // The crash reporter username is set even when the user id is null.
                    Crittercism.setUsername(userId);
                    // A missing "login_status" is stored as "unverified".
                    editor.putString("login_status", jsonObject.optString("login_status", "unverified"));

                    editor.apply();

                    // 0 means absent, so last_seen is left unchanged.
                    long lastSeen = jsonObject.optLong("lastSeen", 0);
                    if (lastSeen != 0) {
                        editor.putLong("last_seen", lastSeen);
                        editor.apply();
                    }

                    String uaId = jsonObject.optString("ua", null);
                    if (uaId != null) {
                        editor.putString("ua_id", uaId);
                        editor.apply();
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
                Crittercism.logHandledException(e);
                resultMessage = String.valueOf(e.getMessage());
            }
        }
        return resultMessage;
    }

    @Override
    public void onError(VolleyError error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, "Unable to process your request right now.", Toast.LENGTH_SHORT).show();

    }

    private void sendLoginAnalytics(String userId) {
        // The ua id from AppUtils is passed to both trackers together with the user id.
        String eventName = AppUtils.getUaId(this);

        EventTracker.trackUser(eventName, userId);
        AnalyticsTracker.trackUserId(eventName, userId, this);
    }

    private void openOtpScreen() {
        Intent intent = new Intent(this, OTPActivity.class);
        // Flow 100 tells OTPActivity to leave through BackNavigator after a successful verify.
        intent.putExtra("login_type", 100);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

}
