package com.TelraLin.analytics.params;

import com.TelraLin.AskMe;
import com.moe.pushlibrary.MoEHelper;

import java.util.HashMap;

/**
 * Named events with an attribute map, handed to MoEngage.
 */
public class ParamEventLogger {

    public static void logEvent(String eventName, HashMap<String, String> attributes) {
        MoEHelper.getInstance(AskMe.getInstance()).trackEvent(eventName, attributes);
    }

    /** A named event whose attributes come as JSON. */
    public static void logEvent(String eventName, org.json.JSONObject attributes) {
        MoEHelper.getInstance(AskMe.getInstance()).trackEvent(eventName, attributes);
    }

    /** Records the user id under the given attribute name. */
    public static void trackUserId(String eventName, String userId) {
        MoEHelper.getInstance(AskMe.getInstance()).setUserAttribute(eventName, userId);
    }
}
