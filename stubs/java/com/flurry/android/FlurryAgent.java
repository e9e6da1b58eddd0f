// Stand-in for the Flurry Analytics SDK's FlurryAgent (com.flurry.android), which is not served
// with these members: it keeps the events logged and the sessions ended; nothing is sent.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FlurryAgent {

    /** Every event logged and every session end ("onEndSession"), in order. */
    public static final List<String> LOG = new ArrayList<String>();

    private FlurryAgent() {
    }

    public static void onEndSession(Context context) {
        LOG.add("onEndSession");
    }

    public static void logEvent(String eventId) {
        LOG.add(eventId);
    }
}
