package com.TelraLin.helper;

import android.content.Context;

import com.moe.pushlibrary.MoEHelper;

import java.util.HashMap;

/**
 * Named events with an attribute map, sent from a given context to MoEngage.
 */
public class AnalyticsTracker {

    public static void track(String eventName, HashMap<String, String> attributes, Context context) {
        MoEHelper.getInstance(context).trackEvent(eventName, attributes);
    }
}
