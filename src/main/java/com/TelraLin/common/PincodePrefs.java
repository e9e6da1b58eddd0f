package com.TelraLin.common;

import android.content.Context;

/**
 * The pincode last found serviceable on a product page, kept in the app's preferences.
 */
public class PincodePrefs {

    private static final String PREFS = "pincode_pref";
    private static final String KEY = "pincode";

    /** The saved pincode, or null when none was saved. */
    public static String getPincode(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
    }

    public static void savePincode(Context context, String pincode) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, pincode).apply();
    }
}
