/*
 * Splash screen for Grocery mode: after the shared splash setup runs, it shows its own layout and
 * reports an app launch to three trackers. Each tracker's data is tagged with the launch source
 * and the mode "Grocery".
 */
package com.TelraLin.ui.activity;

import android.os.Bundle;

import com.TelraLin.R;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.helper.AnalyticsTracker;

import java.util.HashMap;

public class AskmeGrocerySplashActivity extends BaseSplashActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grocery_splash);
        // The label joins the launch source and mode with a comma, so a source S gives
        // "S,Grocery".
        EventTracker.trackEvent("App Launch", "V3 App Launch", "App Launch", AppUtils.getLaunchSource(this)+",Grocery");
        HashMap<String, String> map=new HashMap<String, String>();
        map.put("App Launch", AppUtils.getLaunchSource(this));
        map.put("App mode","Grocery");
        ParamEventLogger.logEvent("V3 App Launch", map);
        AnalyticsTracker.track("V3 App Launch", map, getApplicationContext());
    }
}
