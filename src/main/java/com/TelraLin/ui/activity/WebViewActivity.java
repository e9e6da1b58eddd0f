/*
 * Shows one web page inside the app, with a header, a progress overlay and an error panel with a
 * retry button. onCreate reads the address from a deep link or from extras, builds the
 * WebViewClient that drives the overlay and error panel, and then calls loadContent. The retry
 * button calls loadContent again. When offline, loadContent shows the error panel; otherwise it
 * enables cookies and then configures and loads the WebView. In grocery mode the header is hidden,
 * and back first walks the page history, then goes to the home screen and ends the process.
 */
package com.TelraLin.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.ui.customviews.TextViewRRegular;
import com.crittercism.app.Crittercism;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener only for the retry button in the error panel.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.web_view)
    WebView mWebView;
    @Bind(R.id.page_header)
    TextViewRRegular pageHeader;
    @Bind(R.id.web_view_back)
    ImageView backButton;
    @Bind(R.id.web_view_header)
    LinearLayout header;
    private String mWebUrl;
    private String mHeaderText;
    boolean mFromNotification = false;
    RelativeLayout mProgressLayout;
    @Bind(R.id.container)
    View mParentContainer;
    /**
     * Built in onCreate and installed by configureWebView, so it must exist before loadContent
     * runs.
     */
    WebViewClient mWebViewClient;
    @Bind(R.id.error_layout)
    View mErrorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);
        ButterKnife.bind(this);
        mProgressLayout = (RelativeLayout) findViewById(R.id.rlProgressBar);
        // parseIntent runs before the header text is set, because mHeaderText comes from the
        // extras.
        parseIntent(getIntent());
        if (AskMe.getInstance().getAppMode() == AskMe.MODE_GROCERY) {
            header.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);
            pageHeader.setText(mHeaderText);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        mWebViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                toggleErrorView(true);
                mProgressLayout.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defers to the default behavior, so links load inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        // The retry button must be wired before loadContent can show the error panel.
        setupErrorLayout();
        loadContent();
    }

    /**
     * Cookies and the WebView are set up only when online. The retry button calls this again for
     * another attempt.
     */
    private void loadContent() {
        if (com.TelraLin.common.util.AppUtils.isNetworkAvailable(this)) {
            toggleErrorView(false);
            setupCookies();
            configureWebView();
        } else {
            toggleErrorView(true);
            Toast.makeText(this, "You are not connected to internet.", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Below API 21, cookies are synced through CookieSyncManager; from API 21, third-party
        // cookies are allowed for this WebView. Cookies are accepted in both cases.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
            CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
            cookieSyncManager.startSync();
        } else {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
        cookieManager.setAcceptCookie(true);
    }

    private void setupErrorLayout() {
        mErrorLayout = findViewById(R.id.error_layout);
        // The retry text is set here, and its clicks go to this activity's onClick.
        TextView retryView = (TextView) mErrorLayout.findViewById(R.id.tv_retry_btn);
        retryView.setText("Retry.");
        retryView.setOnClickListener(this);
    }

    private void toggleErrorView(boolean show) {
        // Showing the error hides both the page container and the overlay. Hiding it shows the
        // overlay again until onPageFinished or an error hides it.
        if (show) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.GONE);
            mParentContainer.setVisibility(View.GONE);
        } else {
            mErrorLayout.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.VISIBLE);
            mParentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the address from one of two sources. The first is a VIEW intent whose data ends in
     * webpage/ followed by the address. The second is the extras web_url, header_text and
     * notification launch. mWebUrl stays null when no address passes the checks.
     */
    protected void parseIntent(Intent intent) {
        String action = intent.getAction();
        String data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action)
                && data != null) {
            try {
                mFromNotification = intent.getBooleanExtra("notification launch", false);
                // Deep links carry the page address after the "webpage/" segment
                String webPageUrl = data.substring(data
                        .lastIndexOf("webpage/") + 8);
                // Counting from the last "webpage/", the 8 added characters skip that segment
                // itself. The rest must be a non-blank http or https address on one of the own
                // hosts.
                if (webPageUrl != null
                        && webPageUrl.trim().length() > 0
                        && isWebUrl(webPageUrl) && isOwnHost(webPageUrl)) {
                    mWebUrl = webPageUrl;
                    if (mFromNotification) {
                        intent.getStringExtra("notification message");
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the deep link is logged and leaves mWebUrl unset.
                Crittercism.logHandledException(e);
            }
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String webUrl = extras.getString("web_url");
                // An address from the extras needs only an http or https scheme; the host check
                // applies to deep links alone.
                mWebUrl = isWebUrl(webUrl) ? webUrl : null;
                mHeaderText = extras.getString("header_text");
                mFromNotification = extras.getBoolean("notification launch", false);
            }
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        // The scheme comparison ignores case, so HTTPS and Http both pass. Other schemes, and
        // strings without a scheme, return false.
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** Outside deep links open only the app's own sites, or any of their sub-domains. */
    private static boolean isOwnHost(String url) {
        // A host matches exactly or as a sub-domain, e.g. m.shop.example. othershop.example fails
        // because the leading dot is required. A URL without a host returns false.
        String host = Uri.parse(url.trim()).getHost();
        for (String own : new String[] {"seekly.example", "shop.example", "store-front.example"}) {
            if (host != null && (host.equalsIgnoreCase(own) || host.toLowerCase().endsWith("." + own))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the page's processing pauses and resumes with the activity.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    /**
     * The header map goes only with this first loadUrl. Without an address the overlay is hidden
     * and the page stays blank. With an address but no network, a network error is shown instead.
     */
    private void configureWebView() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "x-embed-agent:shopapp");
        if (com.TelraLin.common.util.AppUtils.isNetworkAvailable(this) && mWebUrl != null) {
            mProgressLayout.setVisibility(View.VISIBLE);
            mWebView.loadUrl(mWebUrl, headers);
        } else if (mWebUrl == null) {
            mProgressLayout.setVisibility(View.GONE);
        } else {
            com.TelraLin.common.util.AppUtils.showNetworkError(this);
        }
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        Crittercism.instrumentWebView(mWebView);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21, mixed content is refused, so an https page does not load http
            // resources.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setGeolocationDatabasePath(getApplicationContext().getFilesDir().getPath());
        mWebView.getSettings().setDefaultFontSize(20);
        mWebView.getSettings().setFixedFontFamily(mWebView.getSettings().getStandardFontFamily());
        // Uses a hardware layer from API 19 and a software layer below it.
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // In grocery mode, back walks the page history. At the start of the history it sends the
        // user to the home screen, finishes this activity and ends the whole process with
        // System.exit. Other modes use the normal back behavior.
        if (AskMe.getInstance().getAppMode() == AskMe.MODE_GROCERY) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
                System.exit(0);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the retry button is handled; any other id is ignored.
        switch (view.getId()) {
            case R.id.tv_retry_btn: {
                loadContent();
                break;
            }
            default: {
                break;
            }
        }
    }
}
