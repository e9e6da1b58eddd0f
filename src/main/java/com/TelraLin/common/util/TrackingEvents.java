package com.TelraLin.common.util;

/**
 * Names of tracked events.
 */
public class TrackingEvents {

    /** An ad category was picked in the Post-Ad category list. */
    public static final String ADS_CATEGORY_EVENT = "V3 Ads Category Click";
}
