/*
 * Checks back navigation from an AboutUsActivity built through Robolectric. Each of the three
 * BackNavigator methods finishes the screen and starts HomePage with FLAG_ACTIVITY_CLEAR_TOP,
 * while the screen's own back press only finishes it.
 */
package com.TelraLin.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.TelraLin.helper.BackNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Going back: each back method closes the screen and leads to the home page above the task's rest. */
@RunWith(RobolectricTestRunner.class)
public class BackNavigatorTest {

    /**
     * CLEAR_TOP is tested as a single bit, so other flags on the home intent don't affect the
     * check.
     */
    private static void assertBackHome(Activity screen) {
        assertTrue(screen.isFinishing());
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomePage.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    private static AboutUsActivity screen() {
        // setup runs the activity through create, start and resume, with the About Us content type
        // extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class).putExtra("contentType", "About Us");
        return Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
    }

    @Test
    public void goBackNavigateUpAndNavigateBackLeadHome() {
        // Each method gets its own fresh screen, because a finished activity whose started intent
        // has already been consumed can't serve the next check.
        AboutUsActivity first = screen();
        BackNavigator.goBack(first);
        assertBackHome(first);
        AboutUsActivity second = screen();
        BackNavigator.navigateUp(second);
        assertBackHome(second);
        AboutUsActivity third = screen();
        BackNavigator.navigateBack(third);
        assertBackHome(third);
    }

    @Test
    public void infoPageBackJustCloses() {
        AboutUsActivity about = screen();
        about.onBackPressed();
        assertTrue(about.isFinishing());
        // Unlike the BackNavigator paths, no activity is started at all.
        assertEquals(null, shadowOf(about).getNextStartedActivity());
    }
}
