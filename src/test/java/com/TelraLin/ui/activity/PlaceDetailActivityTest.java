/*
 * Tests the place detail screen in listings mode. Each test opens it by place id, and the place is
 * fetched from ApiServer. The tests treat the support layout becoming visible as the sign that a
 * reply has been bound, then check the contact details, the three galleries, the call action,
 * reopening with a new intent, an empty reply passed in directly, and the error panel with retry.
 * setUp obtains ApiServer and sets the app mode before any screen is built.
 */
package com.TelraLin.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.TelraLin.AskMe;
import com.TelraLin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import askme.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaceDetailActivityTest {

    @Before
    public void setUp() {
        ApiServer.get();
        ScreenWait.stillFrames();
        // Every test runs with the app in listings mode.
        AskMe.getInstance().setAppModeId(AskMe.MODE_LISTINGS);
    }

    private static PlaceDetailActivity open(String id) {
        // The searchFor extra becomes the toolbar title, as the first test asserts with "Spice
        // Route".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceDetailActivity.class)
                .putExtra("id", id).putExtra("searchFor", "Spice Route");
        return Robolectric.buildActivity(PlaceDetailActivity.class, intent).setup().get();
    }

    private static String text(PlaceDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePlaceWithItsContactGalleriesAndCallNow() throws Exception {
        final PlaceDetailActivity activity = open("5001");
        ScreenWait.until(() -> activity.findViewById(R.id.rl_support_layout).getVisibility() == View.VISIBLE);
        assertEquals("Spice Route", text(activity, R.id.toolbar_title));
        assertEquals("Spice Route Restaurant", text(activity, R.id.tvPlaceName));
        assertEquals(4.3f, ((RatingBar) activity.findViewById(R.id.rbUserRating)).getRating(), 0.01f);
        // The address combines city, pincode, state, country and area on two lines, exactly as
        // written here.
        assertEquals("Delhi, 110001,\nDelhi - India, Connaught Place", text(activity, R.id.tvAddress));
        assertEquals("9810000001", text(activity, R.id.tvPhoneNumber));
        assertEquals("hello@spiceroute.example", text(activity, R.id.tvEmailId));
        // Place 5001 yields two catalogue images, one menu image and one video, each in its own
        // list.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rvCatalogue)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvCatalogueForMenu)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvCatalogueForYouTube)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llLocationIcon).getVisibility());

        // Call now uses ACTION_DIAL, which only opens the dialer, with the place's phone number as
        // a tel: Uri.
        activity.findViewById(R.id.rlCallNow).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9810000001", dial.getDataString());
    }

    @Test
    public void aPlaceWithOneImageAndNoEmailHidesTheCatalogueAndEmail() throws Exception {
        final PlaceDetailActivity activity = open("5002");
        ScreenWait.until(() -> activity.findViewById(R.id.rl_support_layout).getVisibility() == View.VISIBLE);
        // With a single image the catalogue section is hidden entirely. With no email the email
        // row is hidden too.
        assertEquals(View.GONE, activity.findViewById(R.id.llCatalogue).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmailId).getVisibility());
        assertEquals("Coffee and snacks.", text(activity, R.id.tvDescription));
    }

    @Test
    public void theSamePlaceOpenedAgainListsItsCatalogueOnce() throws Exception {
        // No searchFor extra here, because this test checks only the catalogue count.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceDetailActivity.class).putExtra("id", "5001");
        ActivityController<PlaceDetailActivity> controller = Robolectric.buildActivity(PlaceDetailActivity.class, intent).setup();
        final View support = controller.get().findViewById(R.id.rl_support_layout);
        ScreenWait.until(() -> support.getVisibility() == View.VISIBLE);
        // Delivering the same intent again refetches the place. Waiting and then asserting 2
        // checks that the catalogue was replaced; if the results were appended, the count would be
        // 4.
        controller.newIntent(intent);
        ScreenWait.until(() -> support.getVisibility() == View.VISIBLE);
        assertEquals(2, ((RecyclerView) controller.get().findViewById(R.id.rvCatalogue)).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyPlaceReplyLeavesTheScreenUp() throws Exception {
        PlaceDetailActivity activity = open("");
        // An empty body is handed straight to onResponse with request code 409. The screen must
        // survive it and keep its title.
        activity.onResponse("", 409);
        assertEquals("Spice Route", text(activity, R.id.toolbar_title));
    }

    @Test
    public void anUnknownPlaceShowsTheServerErrorAndRetryFetchesAgain() throws Exception {
        final PlaceDetailActivity activity = open("9999");
        ScreenWait.until(() -> activity.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.title_something_went_wrong), text(activity, R.id.tv_error_title));
        assertEquals(activity.getString(R.string.server_error), text(activity, R.id.tv_error_sub_title));
        // The request log size is recorded before retry. Retry must show the progress bar at once,
        // and then a new request must reach the server. Because place 9999 is still unknown, the
        // error panel comes back.
        int before = ApiServer.get().log().size();
        activity.findViewById(R.id.tv_retry_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlProgressBar).getVisibility());
        ScreenWait.until(() -> ApiServer.get().log().size() > before
                && activity.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
    }
}
