/*
 * Checks that each of the three splash activities sets its app mode on AskMe and records a V3 App
 * Launch event tagged with the mode name. assertLaunch does all the work: it obtains ApiServer,
 * builds the splash with setup(), then reads the latest MoEHelper events and EasyTracker hits.
 * Only the most recent entries are checked, so earlier launches in the same process do not affect
 * the result.
 */
package com.TelraLin.ui.activity;

import android.app.Activity;

import askme.server.ApiServer;

import com.TelraLin.AskMe;
import com.google.analytics.tracking.android.EasyTracker;
import com.moe.pushlibrary.MoEHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static void assertLaunch(Class<? extends Activity> splash, int mode, String modeName) {
        ApiServer.get();
        Robolectric.buildActivity(splash).setup();
        AskMe app = AskMe.getInstance();
        assertEquals(mode, app.getAppMode());

        // one from the attribute-map logger, one from the context tracker
        List<MoEHelper.Event> events = MoEHelper.getInstance(app).getEvents();
        // The last two events are checked. With fewer than two recorded, size minus 2 is negative
        // and subList throws IndexOutOfBoundsException.
        for (MoEHelper.Event event : events.subList(events.size() - 2, events.size())) {
            assertEquals("V3 App Launch", event.name);
            assertEquals(modeName, event.attributes.get("App mode"));
        }

        List<Map<String, String>> hits = EasyTracker.getInstance(app).getHits();
        // The last hit only; an empty list makes get(-1) throw.
        Map<String, String> hit = hits.get(hits.size() - 1);
        assertEquals("V3 App Launch", hit.get("&ea"));
        // &cd1 joins Launcher and the mode name with a comma, for example Launcher,Bazaar.
        assertEquals("Launcher," + modeName, hit.get("&cd1"));
    }

    @Test
    public void listingsSplashSetsListingsMode() {
        assertLaunch(AskmeSplashActivity.class, AskMe.MODE_LISTINGS, "Listings");
    }

    @Test
    public void bazaarSplashSetsBazaarMode() {
        assertLaunch(AskmeBazaarSplashActivity.class, AskMe.MODE_BAZAAR, "Bazaar");
    }

    @Test
    public void grocerySplashSetsGroceryMode() {
        assertLaunch(AskmeGrocerySplashActivity.class, AskMe.MODE_GROCERY, "Grocery");
    }
}
