package com.TelraLin.common.util;

/**
 * Constants shared by the screens: the states of the push token's registration, stored under
 * "GCM STate" in "gcm_preferences".
 */
public class AppConstants {

    public static final String GCM_STATE_UNREGISTERED = "unregistered";
    public static final String GCM_STATE_REGISTERED = "registered";
    public static final String GCM_STATE_SENT = "sent";
}
