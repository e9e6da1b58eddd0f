/*
 * Shows one of three bundled HTML pages, About Us, Privacy Policy or Terms Of Use, picked
 * case-insensitively from the "contentType" extra. The WebView stays invisible behind a progress
 * overlay until PageLoadClient reports the page finished; then the WebView is shown and the
 * overlay removed. The back arrow and the system back key both leave through finishWithAnimation,
 * which plays the reverse slide transition.
 */
package com.TelraLin.ui.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelraLin.R;
import com.crittercism.app.Crittercism;

public class AboutUsActivity extends BaseActivity {

	private Context context;
	private TextView headerText;
	private ImageView backButton;
	WebView contentView;
	TextView versionText;
    String contentType;
    RelativeLayout progressBar;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		context = this;
		contentType = getIntent().getStringExtra("contentType");
		headerText = (TextView) findViewById(R.id.tvHeader);
		versionText = (TextView) findViewById(R.id.tvVersionNumberText);
		backButton = (ImageView) findViewById(R.id.ivBackBtn);
		progressBar = (RelativeLayout) findViewById(R.id.rlProgressBar);
		contentView = (WebView) findViewById(R.id.wvContent);
		// The WebView starts invisible and is shown, with the progress overlay hidden, once its page
		// has loaded.
		contentView.setVisibility(View.INVISIBLE);
		contentView.setWebViewClient(new PageLoadClient(this));
		// Console output from the page goes to the debug log with its line number, and returning
		// true marks each message as handled.
		contentView.setWebChromeClient(new WebChromeClient(){
			 @Override public boolean onConsoleMessage(ConsoleMessage cm) {
	                Log.d("AboutUs Webview", cm.message() + " -- From line "
	                                     + cm.lineNumber()); 
	                return true;
	            }
		});
		// The version text stays hidden, so the version string set in loadContent is never shown.
		versionText.setVisibility(View.GONE);
		loadContent();
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishWithAnimation();
			}
		});
		
		// Registering a listener makes the overlay clickable, so taps on it are consumed rather
		// than reaching the views underneath while the page loads.
		progressBar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// intentionally empty
			}
		});
	}

	
		@Override
	    public void onBackPressed() {
			super.onBackPressed();
			// After the default back handling, this applies the same reverse slide that the back
			// arrow uses.
			finishWithAnimation();
	    }

		final void finishWithAnimation() {
			finish();
			overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
		}
		
	private void loadContent() {
		// A null, empty or unmatched content type loads nothing, so onPageFinished never fires and
		// the overlay stays up.
		if (contentType != null && contentType.length() > 0) {
			if (contentType.equalsIgnoreCase("About Us")) {
				headerText.setText("About Us");
				contentView.loadUrl("file:///android_asset/about_us.htm");
				// If the package lookup fails, this stays null and the label reads "Version Code:
				// null".
				String versionCode = null;
				try {
					versionCode = getPackageManager().getPackageInfo(
							getPackageName(), 0).versionName;

				} catch (PackageManager.NameNotFoundException e) {
					Crittercism.logHandledException(e);
					e.printStackTrace();
				}
				versionText.setText("Version Code: " + versionCode);
			} else if (contentType.equalsIgnoreCase("Privacy Policy")) {
				headerText.setText("Privacy Policy");
				contentView.loadUrl("file:///android_asset/privacy_policy.htm");

			} else if (contentType.equalsIgnoreCase("Terms Of Use")) {
				headerText.setText("Terms Of Use");
				contentView.loadUrl("file:///android_asset/terms_use.htm");

			}
	
		}
	}

	/** Shows the page and hides the progress overlay when the page has loaded. */
	static final class PageLoadClient extends android.webkit.WebViewClient {
		/**
		 * Both visibility changes in onPageFinished act on this activity's views, reached through
		 * this reference.
		 */
		final AboutUsActivity host;

		PageLoadClient(AboutUsActivity host) {
			this.host = host;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			host.contentView.setVisibility(View.VISIBLE);
			host.progressBar.setVisibility(View.GONE);
		}
	}
}
