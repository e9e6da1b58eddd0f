/*
 * Robolectric tests that start SearchResultsActivity with intents from searchIntent and then check
 * its views, the activities it starts and the requests it sends. The activity loads its data in
 * the background, so waitFor polls the main looper until the fragments' static list views hold the
 * expected rows. Request paths are checked with logged, which scans the ApiServer log. The tests
 * cover paging on scroll, the locality and category filters, row recycling, the free ads tab and
 * detail screen, and the network alert shown when offline. The fragments keep their list views in
 * static fields, so each check reads whatever the most recently built activity has set there.
 */
package com.TelraLin.old2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.TelraLin.AskMe;
import com.TelraLin.AskmeConstants;
import com.TelraLin.R;
import com.TelraLin.Touch;
import com.example.askme.AskMeResultsFragment;
import com.example.askme.AskmeDetailActivity;
import com.example.askme.FreeAdsDetailsActivity;
import com.example.askme.FreeAdsResultsFragment;
import com.example.askme.SearchResultsActivity;
import com.selnozo.headerlistview.CustomSectionAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import askme.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older search results screen: listings, free ads, filters, paging, offline. */
@RunWith(RobolectricTestRunner.class)
public class OldSearchResultsTest {

    /**
     * Gives access to the request log that logged scans. It is fetched again before each test.
     */
    private ApiServer server;

    @Before
    public void startServer() {
        server = ApiServer.get();
    }

    /**
     * Polls for up to 10 seconds (a deadline of 10000 ms from now). It sleeps 20 ms between checks
     * so background loads can move forward. On timeout it throws AssertionError, so a condition
     * that never comes true fails the test instead of hanging it. An exception thrown by the
     * condition propagates straight out.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling comes before each check because results are delivered on the main looper.
            // Without this step the list adapters would never fill, however long the loop waited.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Packs the five extras the tests vary between runs. The tests switch between "search" and
     * "all_ads" for callBy and set askMeShown to true only for search runs.
     */
    static Intent searchIntent(String lookFor, String area, String city, boolean askMeShown, String callBy) {
        Intent intent = new Intent(AskMe.getInstance(), SearchResultsActivity.class);
        intent.putExtra("LOOKINGFOR", lookFor);
        intent.putExtra("SEARCHEDAREA", area);
        intent.putExtra("SEARCHEDCITY", city);
        intent.putExtra("isAskMeShown", askMeShown);
        intent.putExtra("CALL_BY", callBy);
        return intent;
    }

    /**
     * Plain substring match over every log line. A part such as "q/dentist?locality=saket"
     * therefore matches whatever city prefix comes before it and any parameters after it. Returns
     * false when the log is empty.
     */
    private boolean logged(String part) {
        for (String line : server.log()) {
            if (line.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void listingsLoadPageByPageFilterByLocalityAndOpenDetail() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the first assertion.
        final SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class,
                searchIntent("dentist", "", "Delhi", true, "search")).setup().get();
        assertEquals("DENTIST", ((TextView) activity.findViewById(R.id.resultsHeader)).getText().toString());
        // A null srp_toolbar shows that the older layout was inflated.
        assertEquals("only the older screen's own views", null, activity.findViewById(R.id.srp_toolbar));
        // page 1 has 5 of the 7 dentists of Delhi; scrolling to its last row asks for page 2
        waitFor(() -> AskMeResultsFragment.askmeListView != null && AskMeResultsFragment.askmeListView.getAdapter() != null
                && AskMeResultsFragment.askmeListView.getAdapter().getCount() == 5);
        // AbsListView has no public getter for its scroll listener, so the test reads the
        // mOnScrollListener field by reflection.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(AskMeResultsFragment.askmeListView, "mOnScrollListener");
        // first=0, visible=5, total=5 means the last loaded row is on screen (0 + 5 reaches 5),
        // which is the state that triggers the next page.
        scroll.onScroll(AskMeResultsFragment.askmeListView, 0, 5, 5);
        waitFor(() -> AskMeResultsFragment.askmeListView.getAdapter().getCount() == 7);
        assertTrue(logged("/old/askme/city/delhi/q/dentist?page=2"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lead_management_form).getVisibility());
        ListView list = AskMeResultsFragment.askmeListView;
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Smile Dental Clinic", ((TextView) first.findViewById(R.id.askme_bussiness)).getText().toString());
        assertEquals("Ph: 9810000101", ((TextView) first.findViewById(R.id.contact_number)).getText().toString());

        // the call button of a row dials its number
        first.findViewById(R.id.askme_result_list_draw_call).performClick();
        // Returns, and removes from the queue, the intent started by the click.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9810000101", call.getDataString());
        // a row with its drawer open, reused for a listing without a phone, shows no drawer
        Touch.tap(list.getChildAt(0).findViewById(R.id.askme_result_list_draw_hook));
        View reused = list.getAdapter().getView(2, list.getChildAt(0), list);
        assertEquals(View.GONE, reused.findViewById(R.id.options_drawer).getVisibility());

        // filter menu: open "BY LOCALITY", pick Saket
        activity.findViewById(R.id.searchResultsFilter).performClick();
        // filter_listview is a HeaderListView, so the clickable rows belong to the inner ListView
        // it wraps.
        ListView filters = ((com.selnozo.headerlistview.HeaderListView) activity.findViewById(R.id.filter_listview)).getListView();
        CustomSectionAdapter sections = (CustomSectionAdapter) filters.getAdapter();
        sections.getView(1, null, filters).performClick();
        // Finds Saket's index in the locality list. If Saket is absent, saket stays -1 and the
        // click below lands on position 1, so the next assertion fails.
        int saket = -1;
        for (int i = 0; i < sections.locationFiltesList.size(); i++) {
            if (sections.locationFiltesList.get(i).value.equals("Saket")) {
                saket = i;
            }
        }
        // The offset of 2 skips positions 0 and 1, the rows this test clicks as section headers.
        // For example, Saket at index 3 is clicked at position 5. The view is null and the id is
        // 0, so only the position is used.
        filters.performItemClick(null, 2 + saket, 0);
        // searchedArea is a static field of the activity, set as soon as the filter item is
        // clicked.
        assertEquals("Saket", SearchResultsActivity.searchedArea);
        waitFor(() -> logged("q/dentist?locality=saket") && AskMeResultsFragment.askmeListView.getAdapter().getCount() == 2);

        // a row opens the listing detail with its slugs, id, name and address
        Touch.tap(AskMeResultsFragment.askmeListView.getChildAt(1));
        // Tapping child 1 opens the second of the two Saket results.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AskmeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("L104", detail.getStringExtra("LISTINGID"));
        assertEquals("Saket Orthodontics", detail.getStringExtra("COMPANY_NAME"));
        assertEquals("3 Saket District Centre, Delhi", detail.getStringExtra("COMPANY_ADRESS"));

        // the AskMe tab drops the locality filter: all 7 dentists, page 2 the last
        Touch.tap(activity.findViewById(R.id.askme_frag_lable));
        // Waits until the list again holds all 7 rows, now that the locality filter has been
        // dropped.
        waitFor(() -> AskMeResultsFragment.askmeListView.getAdapter() != null && AskMeResultsFragment.askmeListView.getAdapter().getCount() == 7);
        // a category filter after the last page pages again: 6 dentists, 5 on page 1
        activity.findViewById(R.id.searchResultsFilter).performClick();
        ((CustomSectionAdapter) filters.getAdapter()).getView(0, null, filters).performClick();
        // Position 1 is the first item under the category header at position 0. The 6 results
        // arrive as 5 on page 1 plus 1 on page 2, so both the page request and the final count are
        // awaited.
        filters.performItemClick(null, 1, 0);
        waitFor(() -> logged("q/dentist?category=dentists&page=2") && AskMeResultsFragment.askmeListView.getAdapter().getCount() == 6);
    }

    @Test
    public void allAdsOfACityOpenAFreeAdDetail() throws Exception {
        final SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class,
                searchIntent("", "", "Delhi", false, "all_ads")).setup().get();
        // With an empty query and callBy "all_ads", the header is built from the city alone.
        assertEquals("ADS IN DELHI", ((TextView) activity.findViewById(R.id.resultsHeader)).getText().toString());
        waitFor(() -> FreeAdsResultsFragment.freeadsListView != null && FreeAdsResultsFragment.freeadsListView.getAdapter() != null
                && FreeAdsResultsFragment.freeadsListView.getAdapter().getCount() == 4);
        assertTrue(logged("/old/freeads/all?city=delhi"));

        // The started intent is then used to build the detail activity, so that activity receives
        // exactly the extras the list sent.
        FreeAdsResultsFragment.freeadsListView.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FreeAdsDetailsActivity.class.getName(), opened.getComponent().getClassName());
        final FreeAdsDetailsActivity detail = Robolectric.buildActivity(FreeAdsDetailsActivity.class, opened).setup().get();
        // Price and tags are asserted right after setup with no wait, so they come from the intent
        // extras. The ad id, poster and contact only appear after the detail request, which is why
        // waitFor is needed.
        assertEquals("\u20b945000", ((TextView) detail.findViewById(R.id.price_text)).getText().toString());
        assertEquals("#dentist,equipment", ((TextView) detail.findViewById(R.id.tagname)).getText().toString());
        waitFor(() -> ((TextView) detail.findViewById(R.id.ad_id)).getText().length() > 0);
        assertEquals("AD ID: F301", ((TextView) detail.findViewById(R.id.ad_id)).getText().toString());
        assertEquals("Dr. Mehta", ((TextView) detail.findViewById(R.id.postedBy_text)).getText().toString());
        assertEquals("Saket, Delhi", ((TextView) detail.findViewById(R.id.postedby_address)).getText().toString());
        assertEquals("9810000301", ((TextView) detail.findViewById(R.id.contact_text)).getText().toString());

        // an ad taken down since: its detail is an empty array, and the list's text stays
        opened.putExtra("LISTINGID", "F399");
        final FreeAdsDetailsActivity gone = Robolectric.buildActivity(FreeAdsDetailsActivity.class, opened).setup().get();
        // Waits until the detail request is logged and the latest dialog has closed, so the empty
        // response has been handled before the title is checked.
        waitFor(() -> logged("/old/freeads/detail/F399") && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Used dental chair", ((TextView) gone.findViewById(R.id.freead_title)).getText().toString());
    }

    @Test
    public void freeAdsTabShowsTheQuerysAdsWithoutFilterTicks() throws Exception {
        final SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class,
                searchIntent("dentist", "", "Delhi", true, "search")).setup().get();
        waitFor(() -> AskMeResultsFragment.askmeListView != null && AskMeResultsFragment.askmeListView.getAdapter() != null
                && AskMeResultsFragment.askmeListView.getAdapter().getCount() > 0);
        // Switching tabs fetches free ads for the same query and city that the listings used.
        activity.findViewById(R.id.freeads_frag_lable).performClick();
        waitFor(() -> logged("/old/freeads/city/delhi/q/dentist?") && FreeAdsResultsFragment.freeadsListView.getAdapter() != null
                && FreeAdsResultsFragment.freeadsListView.getAdapter().getCount() == 3);
        ListView list = FreeAdsResultsFragment.freeadsListView;
        View noPhone = list.getAdapter().getView(1, null, list);
        assertEquals("Dentist X-ray unit", ((TextView) noPhone.findViewById(R.id.freead_bussiness)).getText().toString());
        // The phone view is INVISIBLE, not GONE, so it still takes up space in the row's layout.
        assertEquals(View.INVISIBLE, noPhone.findViewById(R.id.freead_phone).getVisibility());
        // a row with its drawer open, reused for that ad, shows no drawer
        Touch.tap(list.getChildAt(0).findViewById(R.id.askme_result_list_draw_hook));
        View reused = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals(View.GONE, reused.findViewById(R.id.options_drawer).getVisibility());
        // -1 in the static selected field means no filter item is ticked.
        assertEquals(-1, SearchResultsActivity.selected);
    }

    @Test
    public void aReusedRowShowsNoOtherListingsName() throws Exception {
        // Mumbai has 2 dentists, so one recycle from position 0 to position 1 covers the whole
        // list.
        Robolectric.buildActivity(SearchResultsActivity.class, searchIntent("dentist", "", "Mumbai", true, "search")).setup();
        waitFor(() -> AskMeResultsFragment.askmeListView != null && AskMeResultsFragment.askmeListView.getAdapter() != null
                && AskMeResultsFragment.askmeListView.getAdapter().getCount() == 2);
        ListView list = AskMeResultsFragment.askmeListView;
        // Position 0's freshly built view is passed as the convertView for position 1. This mimics
        // a recycled row that still holds the first listing's text.
        View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        // The second listing's name must replace the first one's text, here with empty text,
        // rather than leaving the old name in place.
        assertEquals("", ((TextView) reused.findViewById(R.id.askme_bussiness)).getText().toString());
    }

    @Test
    public void offlineShowsTheNetworkAlertAndGoesBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) AskMe.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the activity finds no connection during setup and shows its
        // alert straight away.
        shadowOf(cm).setActiveNetworkInfo(null);
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class,
                searchIntent("dentist", "", "Delhi", true, "search")).setup().get();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertEquals(AskmeConstants.networkErrorMessage, shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling runs the work posted by the button click before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
