/*
 * Runs one order's payment inside a web view. On creation it asks for a transaction (request 434),
 * builds a URL-encoded form from the reply's pg_request object and posts that form to the reply's
 * pg_url. PaasWebViewClient watches page loads. When a page starting with the form's callbackUrl
 * begins, it stops that page and asks for the order's payment status (request 435). The status
 * reply, or any network error, opens OrderStatusActivity with SUCCESS, PENDING or FAILED and
 * finishes this activity, and both back paths go through PaymentCancelDialog.
 */
package com.TelraLin.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.helper.BackNavigator;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.TransactionService;
import com.TelraLin.ui.customviews.TextViewRRegular;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is the header back button's click listener and the listener for both network
 * requests, which onResponse tells apart by request code.
 */
public class PaasWebActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, ApiResponseListener {
    private static final String TAG = PaasWebActivity.class.getSimpleName();
    @Bind(R.id.web_view) WebView mWebView;
    @Bind(R.id.page_header) TextViewRRegular pageHeader;
    @Bind(R.id.web_view_back) ImageView backButton;
    /**
     * Read from the "paas_orderid" extra, sent with both requests and passed on to
     * OrderStatusActivity.
     */
    private String orderId;
    /**
     * Both are set by buildPaymentForm: paymentUrl from pg_url, and paymentForm as the encoded
     * body that postPaymentForm sends there.
     */
    private String paymentUrl, paymentForm;
    /**
     * Stays null until a 434 reply is parsed, and while it is null the web view client never
     * treats a page as the callback.
     */
    String callbackUrl;
    /**
     * Built on the first back press and reused after that.
     */
    private PaymentCancelDialog cancelDialog;
    /**
     * Host of pg_url, and empty until the 434 reply is parsed.
     */
    private String paymentHash = "";
    /**
     * Host of the last page that finished loading, written by PaasWebViewClient and compared with
     * paymentHash in cancelPendingPayment.
     */
    String emptyHash = "";
    /**
     * Turns true once a status (435) reply arrives, and is only read by the back-click analytics.
     */
    private boolean orderApiLoaded = false;

    /**
     * Not bound by Butter Knife: onCreate looks it up, and startPayment and the web view client
     * show or hide it.
     */
    RelativeLayout progressBarLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);
        // Must run after setContentView and before the bound fields are used, since they are null
        // until bound.
        ButterKnife.bind(this);

        // History and cache are cleared and caching is turned off, so each payment page is fetched
        // from the network.
        mWebView.clearHistory();
        mWebView.clearCache(true);
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // cancelPendingPayment calls cancelPayment() inside the page, which needs JavaScript
        // enabled.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        // The client keeps this activity so it can read callbackUrl, write emptyHash and toggle
        // the progress overlay.
        mWebView.setWebViewClient(new PaasWebViewClient(this));
        orderId = getIntent().getStringExtra("paas_orderid");
        // Must be found before startPayment below, which shows it only when it is non-null.
        progressBarLayout = (RelativeLayout) findViewById(R.id.rlProgressBar);
        pageHeader.setText("Payments");
        backButton.setOnClickListener(this);
        com.crittercism.app.Crittercism.instrumentWebView(mWebView);
        // Request code 434 routes the reply to the form-building branch of onResponse.
        startPayment(AppUtils.getUserId(this), 434);
    }

    @Override
    public void onClick(View view) {
        // backButton is the only view given this listener, so every click here is the header back
        // button.
        trackBackClick("top bar button");
        showCancelDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the activity, so its page processing
        // stops while the activity is in the background.
        mWebView.onPause();
    }

    // 434 answers the transaction request, 435 the order status request
    @Override
    public void onResponse(String response, int requestCode) {
        // A null reply to 434 posts nothing and leaves the progress overlay showing.
        if (requestCode == 434) {
            if(response != null){
                JSONObject responseObject;
                try {
                    responseObject = new JSONObject(response);
                    // Only a "success" status leads to a post, and any other status shows a toast
                    // and the web view stays empty.
                    if(responseObject.getString("status").equalsIgnoreCase("success")){
                        paymentForm = buildPaymentForm(responseObject);
                        postPaymentForm();
                    } else {
                        Toast.makeText(this,"There is some error in processing your request",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        else if(requestCode == 435) {
            Log.d("==response",""+ response);
            // This is set before parsing, so back-click analytics report the API as loaded even
            // when the reply turns out to be malformed.
            orderApiLoaded = true;
            Intent intent = new Intent(this, OrderStatusActivity.class);
            JSONObject responseObject = null;
            try {
                responseObject = new JSONObject(response);
                // Example: {"status":"success","data":{"payment_status":"pending"}} gives PENDING.
                // A missing data object throws JSONException and gives FAILED, as does any outer
                // status other than success.
                if (responseObject.getString("status").equalsIgnoreCase("success")) {
                    JSONObject dataObject = responseObject.getJSONObject("data");
                    if (dataObject.getString("payment_status").equalsIgnoreCase("success")) {
                        intent.putExtra("paas_order_status", PaasOrderStatus.SUCCESS.getValue());
                        // Only a successful payment sends the purchase and order analytics, built
                        // from the product_array, grand_total, shipping_cost and coupon extras
                        // that this activity was started with.
                        ArrayList myOrdersBoughtItemsArrayList = getIntent().getParcelableArrayListExtra("product_array");
                        EventTracker.trackPurchase(myOrdersBoughtItemsArrayList, "Pay Now", String.valueOf(getIntent().getDoubleExtra("grand_total", 0)), String.valueOf(getIntent().getDoubleExtra("shipping_cost", 0)), getIntent().getStringExtra("coupon used"), orderId);
                        int type = getIntent().getIntExtra("checkout_type", 0);
                        AnalyticsTracker.trackOrder(orderId, String.valueOf(getIntent().getDoubleExtra("grand_total", 0)), myOrdersBoughtItemsArrayList, getIntent().getStringExtra("email "), type, "COD");

                    } else if (dataObject.getString("payment_status").equalsIgnoreCase("pending")) {
                        intent.putExtra("paas_order_status", PaasOrderStatus.PENDING.getValue());
                    } else
                        intent.putExtra("paas_order_status", PaasOrderStatus.FAILED.getValue());
                } else intent.putExtra("paas_order_status", PaasOrderStatus.FAILED.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
                intent.putExtra("paas_order_status", PaasOrderStatus.FAILED.getValue());
            }
            // These extras are copied from this activity's own intent, so the status screen gets
            // the same order details.
            intent.putExtra("checkout_type", this.getIntent().getIntExtra("checkout_type", 1));
            intent.putExtra("paas_orderid",orderId);
            intent.putExtra("paas_status_message", getIntent().getStringExtra("paas_status_message"));
            intent.putParcelableArrayListExtra("product_array", this.getIntent().getParcelableArrayListExtra("product_array"));
            intent.putExtra("address_object", getIntent().getStringExtra("address_object"));
            intent.putExtra("grand_total", getIntent().getDoubleExtra("grand_total", 0));
            intent.putExtra("mode_of_payment", getIntent().getStringExtra("mode_of_payment"));
            // finish takes the payment page off the back stack, so going back from the status
            // screen does not return to it.
            startActivity(intent);
            finish();
        }
    }

    /**
     * paymentUrl and paymentForm both come from buildPaymentForm, which must run first.
     */
    private void postPaymentForm() {
        if(mWebView != null)
            mWebView.postUrl(paymentUrl, paymentForm.getBytes());
    }

    /**
     * String values are URL-encoded as UTF-8, while keys and non-string values are appended as
     * they are. For example, {"a":"x y","n":5} yields a=x+y and n=5, joined by "&". Keys appear in
     * the order that the JSONObject iterator returns them.
     */
    private String buildPaymentForm(JSONObject responseObject) throws JSONException, UnsupportedEncodingException, URISyntaxException {
        JSONObject dataObject = responseObject.getJSONObject("data");
        paymentUrl = dataObject.getString("pg_url");
        // getHost may throw URISyntaxException, which is declared here and caught in onResponse.
        paymentHash = BackNavigator.getHost(paymentUrl);
        JSONObject pgRequestObject = dataObject.getJSONObject("pg_request");
        StringBuilder paaspForm = new StringBuilder();
        Iterator<String> iterator = pgRequestObject.keys();
        // loop through all the params and generate the payment request
        while (iterator.hasNext()) {
            String key = iterator.next();
            if(pgRequestObject.get(key) instanceof String) {
                paaspForm.append(key).append("=");
                paaspForm.append(URLEncoder.encode(pgRequestObject.getString(key), "UTF-8"));
            }
            else {
                paaspForm.append(key).append("=");
                paaspForm.append(pgRequestObject.get(key));
            }
            // Adding "&" only when another key follows keeps the form from ending in a separator.
            if(iterator.hasNext()) paaspForm.append("&");
        }
        // If pg_request has no callbackUrl, getString throws after paymentUrl and paymentHash have
        // already been set, and no form is posted.
        callbackUrl = pgRequestObject.getString("callbackUrl");
        return paaspForm.toString();
    }

    @Override
    public void onError(com.android.volley.VolleyError error) {
        // A network error on either request goes straight to the failed status screen.
        openFailedStatus();
    }

    private void openFailedStatus() {
        // Unlike the 435 path, only the status and the order id are passed on here.
        Intent intent = new Intent(this, OrderStatusActivity.class);
        intent.putExtra("paas_order_status", PaasOrderStatus.FAILED.getValue());
        intent.putExtra("paas_orderid", orderId);
        startActivity(intent);
        finish();
    }

    /**
     * Both requests go through here, and the same startTransaction call with this orderId is made
     * for each. The factory gets the request code, and the reply comes back to onResponse with it:
     * 434 from onCreate, 435 from the callback redirect or the cancel dialog.
     */
    final void startPayment(String userId, int requestCode) {

        // The overlay stays visible until a page finishes loading or this activity is replaced.
        if (progressBarLayout !=null) progressBarLayout.setVisibility(View.VISIBLE);
        TransactionService myOrdersApi = (TransactionService) ApiRequestFactory.create(this, requestCode, "PAAS_TRANSACTION", this);
        myOrdersApi.startTransaction(userId,orderId);
    }

    @Override
    public void onBackPressed() {
        // super is never called, so the hardware back key cannot leave the page directly, and the
        // only way out is through the dialog.
        trackBackClick("Hardware Press");
        showCancelDialog();
    }

    private void showCancelDialog() {
        if(cancelDialog == null ) cancelDialog = new PaymentCancelDialog(this, this);
        cancelDialog.show();
    }

    public void trackBackClick(String trackingKey) {
        String appMode = AnalyticsTracker.getAppModeName(AskMe.getInstance().getAppMode());
        // Example: order 123, hardware key, before any status reply gives "123,Hardware
        // Press,Order api has'nt Loaded," followed by the app mode name.
        String label = orderId + "," + trackingKey;
        String eventLabel = (orderApiLoaded ? label + ",Order api has Loaded" : label + ",Order api has'nt Loaded") + "," + appMode;

        // The same facts go to a second logger as separate attributes.
        HashMap<String, String> eventAttr = new HashMap<>();
        eventAttr.put("App Mode", appMode);
        eventAttr.put("Action Source", trackingKey);
        eventAttr.put("Order Id", orderId);
        eventAttr.put("Has Order APi loaded", String.valueOf(orderApiLoaded));
        ParamEventLogger.logEvent("V3 Paas Page back click", eventAttr);
        EventTracker.trackEvent("Pass Page  ", "V3 Paas", "back press", eventLabel);
    }

    final void cancelPendingPayment() {
        // cancelPayment() runs only when the last finished page has the same host as pg_url. Both
        // fields start empty, so they also match before any host has been recorded. From KitKat
        // on, the result goes to PaymentCancelCallback, and on older versions the script runs
        // through a javascript: URL that returns nothing.
        if (paymentHash.equalsIgnoreCase(emptyHash))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                mWebView.evaluateJavascript("cancelPayment();", new PaymentCancelCallback(this));
            else mWebView.loadUrl("javascript:cancelPayment();");
    }

    /**
     * Shows progress while a page loads and remembers the host of the page shown. When the gateway
     * sends the browser to the callback URL, the order's payment status is asked for (435).
     */
    static class PaasWebViewClient extends android.webkit.WebViewClient {
        /**
         * Kept so the client can read callbackUrl, write emptyHash and toggle the activity's
         * progress overlay.
         */
        private final PaasWebActivity activity;

        PaasWebViewClient(PaasWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            // Matching by prefix also catches the callback URL with a query string appended.
            // stopLoading keeps the callback page from loading, and the early return leaves the
            // overlay as startPayment set it.
            if (activity.callbackUrl != null && url.startsWith(activity.callbackUrl)) {
                view.stopLoading();
                activity.startPayment(AppUtils.getUserId(activity), 435);
                return;
            }
            activity.progressBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            activity.progressBarLayout.setVisibility(View.GONE);
            try {
                // cancelPendingPayment compares this host with the gateway host, and a URL that
                // cannot be parsed resets it to empty.
                activity.emptyHash = BackNavigator.getHost(url);
            } catch (URISyntaxException e) {
                activity.emptyHash = "";
            }
        }
    }

    /** Asks whether to cancel the payment; yes cancels it on the gateway page and checks the status. */
    static class PaymentCancelDialog extends android.app.Dialog {
        /**
         * The layout is built in code: yes and cancel text views side by side in a LinearLayout.
         * showCancelDialog passes the activity both as context and as activity.
         */
        PaymentCancelDialog(android.content.Context context, final PaasWebActivity activity) {
            super(context);
            setTitle("Cancel payment?");
            android.widget.LinearLayout layout = new android.widget.LinearLayout(context);
            android.widget.TextView yes = new android.widget.TextView(context);
            yes.setId(R.id.tvCancelPaymentYes);
            yes.setText(R.string.label_yes);
            yes.setPadding(40, 30, 40, 30);
            android.widget.TextView no = new android.widget.TextView(context);
            no.setText(R.string.label_cancel);
            no.setPadding(40, 30, 40, 30);
            layout.addView(yes);
            layout.addView(no);
            setContentView(layout);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status request starts right after cancelPayment() without waiting for
                    // its result, so the status screen opens whatever the page returns.
                    dismiss();
                    activity.cancelPendingPayment();
                    activity.startPayment(AppUtils.getUserId(activity), 435);
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog, and the payment page stays open.
                    dismiss();
                }
            });
        }
    }

    /** The result of the page's cancelPayment(). */
    static class PaymentCancelCallback implements android.webkit.ValueCallback<String> {
        PaymentCancelCallback(PaasWebActivity activity) {
        }

        @Override
        public void onReceiveValue(String value) {
            // Only logs the value returned by cancelPayment(), and nothing else reads it.
            Log.d(TAG, "cancelPayment: " + value);
        }
    }
}
