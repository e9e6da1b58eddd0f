package com.TelraLin.common.util;

import android.content.Context;

/**
 * Helpers shared by the screens.
 */
public class AppUtils {

    /**
     * Where the app was launched from: the city the user last chose, as the notification path
     * records it under the same "App Launch" key, or "Launcher" before any city was chosen.
     */
    public static String getLaunchSource(Context context) {
        return context.getSharedPreferences("CurrentCityPrefData", Context.MODE_PRIVATE)
                .getString("obtained_city", "Launcher");
    }
}
