// Stand-in for the MoEngage SDK's advertising id store (com.moengage.advertising), which cannot be
// had: keeps the last advertising id and limit-ad-tracking state in memory.
package com.moengage.advertising;

import android.content.Context;

public class AdvertisingIdHelper {

    private static AdvertisingIdHelper instance;

    private String gaid = "";
    private int latState;

    public static synchronized AdvertisingIdHelper getInstance() {
        if (instance == null) {
            instance = new AdvertisingIdHelper();
        }
        return instance;
    }

    public boolean isOptedOut() {
        return false;
    }

    public String getGaid(Context context) {
        return gaid;
    }

    public int getLatState(Context context) {
        return latState;
    }

    public void saveGaid(Context context, String gaid) {
        this.gaid = gaid;
    }

    public void saveLatState(Context context, int latState) {
        this.latState = latState;
    }
}
