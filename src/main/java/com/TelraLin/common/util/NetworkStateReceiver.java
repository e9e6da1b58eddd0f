package com.TelraLin.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Watches connectivity changes: when the device is connected again, its listener retries.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private DrawerCallback listener;

    public void setListener(DrawerCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null && AppUtils.isNetworkAvailable(context)) {
            listener.onRetry();
        }
    }
}
