package com.TelraLin.analytics.events;

import com.TelraLin.AskMe;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Category events (category, action, label, value), handed to Google Analytics; the value, a
 * string, goes in custom dimension 1.
 */
public class EventTracker {

    public static void trackEvent(String category, String action, String label, String value) {
        EasyTracker.getInstance(AskMe.getInstance())
                .send(MapBuilder.createEvent(category, action, label, null).set("&cd1", value).build());
    }
}
