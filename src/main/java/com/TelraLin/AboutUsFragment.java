/*
 * Shows one bundled HTML page from the app's assets in a WebView, choosing the page from the type
 * string given to the constructor when the view is created.
 */
package com.TelraLin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows the bundled page that the type names: "AboutUs", "PrivacyPolicy" or "TermsConditions".
 */
public class AboutUsFragment extends Fragment {

	private final String type;

	public AboutUsFragment(String type) {
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about_us, container, false);
		WebView webView = (WebView) view.findViewById(R.id.about_us_webview);
		// The check starts from the literal, so a null type cannot throw; a null, "AboutUs" or any
		// unmatched type falls through to the about_us page.
		if ("PrivacyPolicy".equals(type)) {
			webView.loadUrl("file:///android_asset/privacy_policy.htm");
		} else if ("TermsConditions".equals(type)) {
			webView.loadUrl("file:///android_asset/terms_use.htm");
		} else {
			webView.loadUrl("file:///android_asset/about_us.htm");
		}
		return view;
	}
}
