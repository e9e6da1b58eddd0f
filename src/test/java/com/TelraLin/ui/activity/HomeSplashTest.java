/*
 * Tests each launch screen's timed handoff. homeAfterSplash builds a splash, advances the main
 * looper to just short of BaseSplashActivity.SPLASH_DELAY to check that nothing has started yet,
 * then past it to check that the splash finishes, and returns the started intent. Listings and
 * bazaar splashes must open HomePage; the grocery splash must open GroceryWebview on
 * GROCERY_HOME_URL.
 */
package com.TelraLin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import askme.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash to home: after its wait each launch screen opens its mode's home and closes. */
@RunWith(RobolectricTestRunner.class)
public class HomeSplashTest {

    /**
     * Clock steps: first to SPLASH_DELAY - 100 ms, then 200 ms more, landing 100 ms past the
     * delay, so the handoff must happen inside that window.
     */
    private static Intent homeAfterSplash(Class<? extends Activity> splash) {
        ApiServer.get();
        Activity activity = Robolectric.buildActivity(splash).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseSplashActivity.SPLASH_DELAY - 100));
        // peek is used so the intent is still there for getNextStartedActivity at the end.
        assertNull("home opened before the wait", shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listingsAndBazaarOpenTheHomePage() {
        assertEquals(HomePage.class.getName(), homeAfterSplash(AskmeSplashActivity.class).getComponent().getClassName());
        assertEquals(HomePage.class.getName(), homeAfterSplash(AskmeBazaarSplashActivity.class).getComponent().getClassName());
    }

    @Test
    public void groceryOpensTheGroceryShopScreenOnItsStartPage() {
        // Grocery mode hands off to GroceryWebview instead of HomePage, with the start URL as
        // "web_url".
        Intent home = homeAfterSplash(AskmeGrocerySplashActivity.class);
        assertEquals(GroceryWebview.class.getName(), home.getComponent().getClassName());
        assertEquals(BaseSplashActivity.GROCERY_HOME_URL, home.getStringExtra("web_url"));
        // The splash's own intent is used to build the shop, so the URL it loads comes from the
        // handoff.
        GroceryWebview shop = Robolectric.buildActivity(GroceryWebview.class, home).setup().get();
        assertEquals(BaseSplashActivity.GROCERY_HOME_URL, shadowOf(shop.webView).getLastLoadedUrl());

        // a web page that a push opens in Grocery mode shows without the header
        Intent pushed = new Intent(shop, WebViewActivity.class).putExtra("web_url", BaseSplashActivity.GROCERY_HOME_URL);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, pushed).setup().get();
        // page.header is the view whose visibility is checked.
        assertEquals(android.view.View.GONE, page.header.getVisibility());
    }
}
