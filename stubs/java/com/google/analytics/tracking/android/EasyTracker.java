// Stand-in for Google Analytics v3's EasyTracker, which is not served: one tracker for the app that
// keeps its hits (see Tracker) and the screens started and stopped; nothing is sent.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        send(screenHit("start", activity));
    }

    public void activityStop(Activity activity) {
        send(screenHit("stop", activity));
    }

    private static HashMap<String, String> screenHit(String state, Activity activity) {
        HashMap<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "screen " + state);
        hit.put("&cd", activity.getClass().getName());
        return hit;
    }
}
