/*
 * Robolectric tests of the deals list screen. Each test writes a city into the city preferences,
 * builds the activity and waits for the list the ApiServer replies fill. The first test checks the
 * toolbar title, the row count, the first row's text and the intent a tap on that row starts. The
 * second checks that a city with no deals shows the empty view and hides the list.
 */
package com.TelraLin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.TelraLin.AskMe;
import com.TelraLin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import askme.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewAllDealsActivityTest {

    @Before
    public void setUp() {
        // The counts and texts asserted below are what the ApiServer gives for each city.
        ApiServer.get();
        // The app mode is set before each activity is built.
        AskMe.getInstance().setAppModeId(AskMe.MODE_LISTINGS);
    }

    private static ViewAllDealsActivity open(String city) {
        RuntimeEnvironment.getApplication().getSharedPreferences("CurrentCityPrefData", Context.MODE_PRIVATE)
                .edit().putString("obtained_city", city).commit();
        // setup() runs the activity through create, start and resume, so its views exist and its
        // request is sent.
        return Robolectric.buildActivity(ViewAllDealsActivity.class).setup().get();
    }

    @Test
    public void listsTheDealsOfTheCityAndOpensOne() throws Exception {
        final ViewAllDealsActivity activity = open("Delhi");
        assertEquals("Deals in Delhi", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.view_all_recycler_view);
        // The adapter is set only once the reply arrives, so the test must wait before counting
        // rows.
        ScreenWait.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // RecyclerView creates its child rows only when it is measured and laid out; without these
        // two calls getChildAt(0) is null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View first = list.getChildAt(0);
        assertEquals("Flat 30% off on dinner at Spice Route",
                ((TextView) first.findViewById(R.id.tv_deal_title)).getText().toString());
        first.performClick();
        // The tap's intent is read from the shadow rather than opening the detail screen.
        Intent deal = shadowOf(activity).getNextStartedActivity();
        assertEquals(DealDetailActivity.class.getName(), deal.getComponent().getClassName());
        // "8001" is the id of the first deal in the server's reply for this city.
        assertEquals("8001", deal.getStringExtra("id"));
    }

    @Test
    public void aCityWithoutDealsShowsTheEmptyView() throws Exception {
        final ViewAllDealsActivity activity = open("Bangalore");
        // The empty view only becomes visible after the empty reply is handled, so the test waits
        // for it.
        ScreenWait.until(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.view_all_recycler_view).getVisibility());
    }
}
