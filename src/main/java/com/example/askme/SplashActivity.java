package com.example.askme;

import android.app.Activity;

import com.TelraLin.AskMe;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

/**
 * Holds the older screens' Mixpanel instance. Mixpanel's endpoints are set by the MPConfig
 * meta-data of the manifest.
 */
public class SplashActivity extends Activity {

	private static final String MIXPANEL_TOKEN = "askme-mixpanel-token";

	public static MixpanelAPI getMixPanelInstance() {
		return MixpanelAPI.getInstance(AskMe.getInstance(), MIXPANEL_TOKEN);
	}
}
