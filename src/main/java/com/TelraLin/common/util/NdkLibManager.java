/*
 * Loads the native library when the class is first initialized, and exposes static native methods
 * that return authentication tokens and a base API URL as strings from that library.
 */
package com.TelraLin.common.util;

public class NdkLibManager {

    static {
        try {
            System.loadLibrary("AskmeNative");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static native String getAuthToken();

    public static native String getABAuthToken();

    public static native String getPrepaidAuthToken();

    public static native String getOrderApiAuthToken();

    public static native String getOrderVerificationAuthToken();

    public static native String getDevAuthToken();

    public static native String getBaseApiUrl();

}
