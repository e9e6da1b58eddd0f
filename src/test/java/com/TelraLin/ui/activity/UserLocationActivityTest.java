/*
 * Drives UserLocationActivity in two flows and checks what it returns and stores. In the home page
 * flow, the picker is built from the very intent HomePage started for result. One tap finishes it,
 * returns the city and saves it where AppUtils.getCity reads it, and feeding the result back
 * changes HomePage's toolbar title. In the post-ad flow, PostAdActivity is the caller. The first
 * tap turns the list into the chosen city's areas, and the second returns both city and area
 * without changing the stored city. citiesOf waits for the list adapter, since cities arrive after
 * setup().
 */
package com.TelraLin.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.common.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import askme.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The city picker: started for result 302, the stand-in's cities, result 207 with the choice. */
@RunWith(RobolectricTestRunner.class)
public class UserLocationActivityTest {

    @Before
    public void setUp() {
        ApiServer.get();
    }

    private static ListView citiesOf(final UserLocationActivity picker) throws Exception {
        final ListView list = (ListView) picker.findViewById(R.id.lv_locations);
        ScreenWait.until(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void thePickedCityBecomesTheHomePageCity() throws Exception {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.findViewById(R.id.layout_toolbar).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(302, started.requestCode);
        assertEquals(UserLocationActivity.class.getName(), started.intent.getComponent().getClassName());

        // Using the started intent keeps any extras HomePage put on it.
        UserLocationActivity picker = Robolectric.buildActivity(UserLocationActivity.class, started.intent).setup().get();
        ListView list = citiesOf(picker);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Mumbai", list.getAdapter().getItem(1));
        // Position 1 of the three cities is Mumbai, and the tap alone must finish the picker with
        // result code 207.
        list.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(207, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Mumbai", result.getStringExtra("location_city"));
        assertEquals("Mumbai", AppUtils.getCity(picker));

        // receiveResult feeds the picker's result into HomePage's onActivityResult.
        shadowOf(home).receiveResult(started.intent, 207, result);
        assertEquals("Mumbai", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void postAdAlsoPicksTheAreaAndKeepsTheUsersCity() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), UserLocationActivity.class);
        org.robolectric.android.controller.ActivityController<UserLocationActivity> controller =
                Robolectric.buildActivity(UserLocationActivity.class, intent);
        // The caller is set on the unstarted activity so that it is already in place when setup()
        // runs the lifecycle.
        shadowOf(controller.get()).setCallingActivity(
                new ComponentName(org.robolectric.RuntimeEnvironment.getApplication(), PostAdActivity.class));
        UserLocationActivity picker = controller.setup().get();
        ListView list = citiesOf(picker);
        // After this first tap the same list holds Mumbai's areas: Andheri at index 0, Bandra at
        // index 1.
        list.performItemClick(null, 1, 1);
        assertEquals("Andheri", list.getAdapter().getItem(0));
        list.performItemClick(null, 1, 1);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Mumbai", result.getStringExtra("location_city"));
        assertEquals("Bandra", result.getStringExtra("location_area"));
        // The default passed to getString is also Delhi, so this passes whether the key holds
        // Delhi or is unset; it fails only if the picker stored another city.
        assertEquals("Delhi", picker.getSharedPreferences("CurrentCityPrefData", Context.MODE_PRIVATE)
                .getString("obtained_city", "Delhi"));
    }
}
