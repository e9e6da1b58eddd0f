package com.TelraLin.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.TelraLin.AskMe;

/**
 * Base of the three launch screens: sets the app mode of the subclass on AskMe.
 */
public abstract class BaseSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AskMe.getInstance().setAppModeId(getAppModeId());
    }

    /** The mode this launch screen opens the app in. */
    private int getAppModeId() {
        if (this instanceof AskmeBazaarSplashActivity) {
            return AskMe.MODE_BAZAAR;
        }
        if (this instanceof AskmeGrocerySplashActivity) {
            return AskMe.MODE_GROCERY;
        }
        return AskMe.MODE_LISTINGS;
    }
}
