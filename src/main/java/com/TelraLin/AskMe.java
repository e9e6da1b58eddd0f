package com.TelraLin;

import android.app.Application;

/**
 * The application object: holds the current app mode (600 Listings, 601 Bazaar, 602 Grocery)
 * and sets up what the app uses at start.
 */
public class AskMe extends Application {

    public static final int MODE_LISTINGS = 600;
    public static final int MODE_BAZAAR = 601;
    public static final int MODE_GROCERY = 602;

    private static AskMe instance;

    private int appModeId = MODE_LISTINGS;

    public static AskMe getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public int getAppMode() {
        return appModeId;
    }

    public void setAppModeId(int appModeId) {
        this.appModeId = appModeId;
    }
}
