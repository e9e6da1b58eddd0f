// Stand-in for the MoEngage SDK's advertising info value (com.moe.pushlibrary.internal), which
// cannot be had: the advertising id and its limit-ad-tracking state (0 or 1).
package com.moe.pushlibrary.internal;

public class AdvertisingInfo {

    private final String gaid;
    private final int lat;

    public AdvertisingInfo(String gaid, int lat) {
        this.gaid = gaid;
        this.lat = lat;
    }

    public String getGaid() {
        return gaid;
    }

    public int getLat() {
        return lat;
    }
}
