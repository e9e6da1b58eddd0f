package com.TelraLin.common.util;

/**
 * Values the search service's replies are read by.
 */
public class Constants {

    /** The "type" of a result group that holds place listings. */
    public static final String LISTING_TYPE = "listing";

    /** The "template" of a result group that holds place listings. */
    public static final String LISTING_TEMPLATE = "listing_card";
}
