/*
 * Shows a web page named by the launching intent inside a WebView, with a progress overlay, and an
 * error layout with a retry button for when there is no network or a load fails. onCreate must
 * find the views and read the extras before cookies and the page are set up. The WebViewClient and
 * chrome clients write back into the activity to keep currentUrl and the progress overlay current.
 * The back key reads currentUrl to decide between doing nothing, reloading the start URL, going
 * back in history or closing.
 */
package com.TelraLin.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.TelraLin.R;
import com.TelraLin.common.util.AppUtils;

public class GroceryWebview extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Order and payment page addresses that the back rules compare with currentUrl; the payment
     * base is matched by contains, the order pages by equalsIgnoreCase.
     */
    private static final String CONFIRMATION_PAGE = "https://portal.store-front.example/order/confirmation";
    private static final String SECURE_PAYMENT_URL = "https://checkout.billing-gateway.example";
    private static final String SECURE_PAYMENT_CONFIRMATION_URL_1 = "https://checkout.billing-gateway.example/oltp/default#noback";
    private static final String SECURE_PAYMENT_CONFIRMATION_URL_2 = "https://checkout.billing-gateway.example/oltp/index?mode=tpppi&useWallet=";
    private static final String PAYMENT_NEXT_PAGE = "https://portal.store-front.example/order/create";

    @Bind(R.id.error_layout) View mErrorLayout;
    WebViewClient
            webViewClient;
    WebView webView;
    RelativeLayout progressLayout;
    boolean notificationLaunch = false;
    /**
     * URL of the page last started or finished, written by GroceryWebViewClient; it starts empty
     * so no page rule matches before the first load.
     */
    String currentUrl = "";
    private String webUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grocery_webview);
        webView = (WebView) findViewById(R.id.web_view);
        progressLayout = (RelativeLayout) findViewById(R.id.rlProgressBar);
        // The client is created here but only attached to the WebView in setupWebView, once the
        // network check passes.
        webViewClient = new GroceryWebViewClient(this);
        readIntentExtras();
        // Must follow the WebView lookup, because third-party cookies are enabled per WebView.
        setupCookies();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The system bar background flag is needed for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }
        // mErrorLayout gets its value inside setupRetryButton, so this has to run before
        // loadPageIfConnected, whose showErrorState uses it.
        setupRetryButton();
        loadPageIfConnected();
    }

    private void showErrorState(boolean isError) {
        if (isError) {
            mErrorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            mErrorLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void setupRetryButton() {
        mErrorLayout = findViewById(R.id.error_layout);
        TextView tvRetry = (TextView) mErrorLayout.findViewById(R.id.tv_retry_btn);
        tvRetry.setText("Retry.");
        tvRetry.setOnClickListener(this);

    }

    /**
     * This is also the retry button's handler, so each retry re-applies the WebView settings and
     * loads the start URL again; when offline only the error layout and a toast are shown.
     */
    private void loadPageIfConnected() {
        if (AppUtils.isNetworkAvailable(this)) {
            showErrorState(false);
            setupWebView();
        } else {
            showErrorState(true);
            Toast.makeText(this, "You are not connected to internet.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    // Back is ignored on payment and confirmation pages; the order page reloads the start url.
    @Override
    public void onBackPressed() {
        // For example, on a page whose URL contains SECURE_PAYMENT_CONFIRMATION_URL_1,
        // isPaymentConfirmationPage is false because the secure confirmation check excludes it,
        // and isOrderCreatePage is true, so back reloads webUrl; on any other page under
        // SECURE_PAYMENT_URL, back does nothing.
        if (!isPaymentConfirmationPage()) {
            if (isOrderCreatePage()) {
                loadWebUrl();
            } else if (webView.canGoBack() && !isAtStartUrl()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void setupCookies() {
        CookieManager cmanager = CookieManager.getInstance();
        // Before Lollipop, cookies are kept through CookieSyncManager, which must be created
        // before use; from Lollipop on, the WebView itself is told to accept third-party cookies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().startSync();
        } else {
            cmanager.setAcceptThirdPartyCookies(webView, true);
        }
        cmanager.setAcceptCookie(true);
    }

    private void setupWebView() {
        // This chrome client is replaced at the end of the method by a PageChromeClient, which
        // keeps the same progress handling and adds the title.
        webView.setWebChromeClient(new ProgressChromeClient(this));
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setGeolocationDatabasePath(getApplicationContext().getFilesDir().getPath());
        webView.getSettings().setFixedFontFamily(webView.getSettings().getStandardFontFamily());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setWebChromeClient(new PageChromeClient(this));
        loadWebUrl();
    }

    private void loadWebUrl() {
        // The overlay shown here is hidden again by onPageFinished, by onProgressChanged at 100,
        // or by onReceivedError.
        progressLayout.setVisibility(View.VISIBLE);
        webView.loadUrl(webUrl);
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            webUrl = extras.getString("web_url");
            notificationLaunch = extras.getBoolean("notification launch", false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_retry_btn:
                loadPageIfConnected();
                break;
            default:
                break;
        }

    }

    private boolean isPaymentConfirmationPage() {
        // True on a payment page other than the two secure confirmation pages, or on the order
        // confirmation page; a null currentUrl gives false.
        return currentUrl != null &&
                ((currentUrl.contains(SECURE_PAYMENT_URL)
                        && !isSecurePaymentConfirmationPage())
                        || currentUrl.equalsIgnoreCase(CONFIRMATION_PAGE));
    }

    private boolean isSecurePaymentConfirmationPage() {
        return currentUrl != null &&
                (currentUrl.contains(SECURE_PAYMENT_CONFIRMATION_URL_1)
                        || currentUrl.contains(SECURE_PAYMENT_CONFIRMATION_URL_2));
    }

    private boolean isOrderCreatePage() {
        // Includes the secure confirmation pages, so back from those reloads the start URL instead
        // of being ignored.
        return currentUrl != null &&
                (currentUrl.equalsIgnoreCase(PAYMENT_NEXT_PAGE)
                        || isSecurePaymentConfirmationPage());
    }

    private boolean isAtStartUrl() {
        return webUrl != null && webUrl.equalsIgnoreCase(currentUrl);
    }

    /** Keeps the shown URL for the back rules and hides the progress once a page is loaded. */
    static class GroceryWebViewClient extends WebViewClient {
        private final GroceryWebview activity;

        GroceryWebViewClient(GroceryWebview activity) {
            this.activity = activity;
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            // The URL is stored when a page starts as well as when it finishes, so a back press
            // during a load already follows the rules of the page being loaded.
            activity.currentUrl = url;
            activity.progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            activity.currentUrl = url;
            activity.progressLayout.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A failed load hides the WebView behind the error layout, whose retry button reloads
            // from the start URL.
            activity.progressLayout.setVisibility(View.GONE);
            activity.showErrorState(true);
        }
    }

    /** Hides the progress when a page has loaded fully. */
    static class ProgressChromeClient extends android.webkit.WebChromeClient {
        final GroceryWebview activity;

        ProgressChromeClient(GroceryWebview activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                activity.progressLayout.setVisibility(View.GONE);
            }
        }
    }

    /** The progress as ProgressChromeClient, and the page's title as the screen's title. */
    static class PageChromeClient extends ProgressChromeClient {
        PageChromeClient(GroceryWebview activity) {
            super(activity);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            activity.setTitle(title);
        }
    }
}
