package com.TelraLin.common.util;

/**
 * Told by NetworkStateReceiver how the connection changed: retry what needs the network, or let the
 * user open the settings.
 */
public interface DrawerCallback {

    void onRetry();

    void openSettings();
}
