package com.TelraLin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.TelraLin.AskMe;

/**
 * Base of the three launch screens: sets the app mode of the subclass on AskMe and, after a short
 * wait, opens the mode's home: the home page for Listings and Bazaar, the grocery shop's own web
 * screen for Grocery.
 */
public abstract class BaseSplashActivity extends Activity {

    /** How long the launch screen stays, in ms. */
    public static final long SPLASH_DELAY = 2000;

    /** The grocery shop's start page, Grocery mode's home. */
    public static final String GROCERY_HOME_URL = "https://portal.store-front.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AskMe.getInstance().setAppModeId(getAppModeId());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openHome();
            }
        }, SPLASH_DELAY);
    }

    private void openHome() {
        Intent intent;
        if (AskMe.getInstance().getAppMode() == AskMe.MODE_GROCERY) {
            intent = new Intent(this, GroceryWebview.class);
            intent.putExtra("web_url", GROCERY_HOME_URL);
        } else {
            intent = new Intent(this, HomePage.class);
        }
        startActivity(intent);
        finish();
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
