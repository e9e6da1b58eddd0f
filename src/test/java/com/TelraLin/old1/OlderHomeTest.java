/*
 * Follows the older home screen from first launch to exit. It checks that the launch is counted in
 * preferences and that the landing and side menu fragments sit in their frames. It checks that the
 * menu key and back show and hide the menu, and that back on the landing asks before exiting, with
 * "No" then "Yes". After the activity is destroyed it checks the last Flurry call, then waits for
 * the Mixpanel events and checks that every Mixpanel endpoint points at the loopback address.
 */
package com.TelraLin.old1;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.SideMenuFragment;
import com.example.askme.AskMeLandingFragment;
import com.example.askme.MainActivity;
import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MPConfig;

import askme.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OlderHomeTest {

    @Test
    public void homeCountsLaunchShowsLandingAndMenuAndAsksBeforeExit() throws Exception {
        ApiServer.get();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity home = controller.get();
        final Context app = AskMe.getInstance();

        // numRun in the activity's private preferences is 1 after the first setup.
        assertEquals(1, home.getPreferences(Context.MODE_PRIVATE).getInt("numRun", 0));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AskMeLandingFragment);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.sidemenu_frame) instanceof SideMenuFragment);

        // The menu key shows the behind view; back hides it again.
        View menu = home.findViewById(R.id.home);
        // The home row sits in the side menu, so whether it is shown follows the menu's state.
        assertFalse(menu.isShown());
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(menu.isShown());
        // While the menu is open, back closes it instead of asking to exit.
        home.onBackPressed();
        assertFalse(menu.isShown());

        // Back on the landing asks first; "No" stays, "Yes" closes.
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to close the app?", shadowOf(dialog).getMessage().toString());
        // The negative button stays on the screen. Idling runs any posted work before isFinishing
        // is checked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());

        // Driving the rest of the lifecycle runs pause, stop and destroy. The last Flurry log
        // entry must then be the end of the session.
        controller.pause().stop().destroy();
        assertEquals("onEndSession", FlurryAgent.LOG.get(FlurryAgent.LOG.size() - 1));

        // Mixpanel keeps the events and may send them to the loopback only.
        assertTrue(Old1Support.await(() -> Old1Support.hasEvent(app, "App Open", "\"First-Time\":true")
                && Old1Support.hasEvent(app, "ExitPopup", "\"ChoseExit \":false")
                && Old1Support.hasEvent(app, "ExitPopup", "\"ChoseExit \":true")));
        MPConfig config = MPConfig.getInstance(app);
        for (String endpoint : new String[] {config.getEventsEndpoint(), config.getEventsFallbackEndpoint(),
                config.getPeopleEndpoint(), config.getPeopleFallbackEndpoint(), config.getDecideEndpoint(),
                config.getDecideFallbackEndpoint(), config.getEditorUrl()}) {
            assertTrue(endpoint, endpoint.matches("\\w+://127\\.0\\.0\\.1:\\d+/.*"));
        }
    }
}
