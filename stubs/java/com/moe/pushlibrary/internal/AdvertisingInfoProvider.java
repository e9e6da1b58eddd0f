// Stand-in for the MoEngage SDK's advertising info provider (com.moe.pushlibrary.internal), which
// cannot be had: Google Play services' advertising id is not here, so no info is available.
package com.moe.pushlibrary.internal;

import android.content.Context;

public class AdvertisingInfoProvider {

    public static AdvertisingInfo getAdvertisingInfo(Context context) {
        return null;
    }
}
