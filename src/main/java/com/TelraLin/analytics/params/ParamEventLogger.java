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
}
