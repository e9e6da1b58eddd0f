/*
 * Opens the "BUY_NOW" URL from the launching intent in an in-app WebView with JavaScript on. A
 * progress dialog covers the page until the first load finishes. Links clicked inside the page
 * keep loading in the same WebView, and the back button leaves the screen.
 */
package com.example.askme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.TelraLin.R;

public class AskmePaymentWebview extends Activity {

	private WebView mWebView;
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.askme_advertise_payment);

		String buy_now_url = getIntent().getExtras().getString("BUY_NOW");

		System.out.println("buy_now_url: " + buy_now_url);

		mWebView = (WebView) findViewById(R.id.askme_payment_webView);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading ...");
		// Touching outside the dialog does not close it, so it stays up until onPageFinished or
		// onDestroy dismisses it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		WebViewClient client = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressDialog.dismiss();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		};
		mWebView.setWebViewClient(client);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultFontSize(20);
		// The monospace family is set to the standard font, so fixed-width text matches the rest
		// of the page.
		mWebView.getSettings().setFixedFontFamily(mWebView.getSettings().getStandardFontFamily());

		mWebView.loadUrl(buy_now_url);

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A page still loading leaves the dialog showing; it goes with the screen.
		progressDialog.dismiss();
		super.onDestroy();
	}

}
