/*
 * Shows the page at the "DetailsPageUrl" extra in a WebView with JavaScript enabled.
 */
package com.example.askme;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.TelraLin.R;

public class DealsDetailsActivityNew extends Activity {
	
	WebView dealDetailWebView;
	String Url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_deals_listing_activity_new);		
		
		dealDetailWebView = (WebView)findViewById(R.id.dealDetailScreen);
		
		Url = getIntent().getExtras().getString("DetailsPageUrl");
		
		dealDetailWebView.getSettings().setJavaScriptEnabled(true);
		// No WebViewClient is set, so links tapped in the page may be handed to an outside
		// browser.
		dealDetailWebView.loadUrl(Url);
	}
}
