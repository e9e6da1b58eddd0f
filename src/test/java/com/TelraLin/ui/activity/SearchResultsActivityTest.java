/*
 * Drives SearchResultsActivity, whose pager pages are SearchResultsAdapter.ResultsFragment
 * instances told apart by their tab argument. The listings test opens an askme link and checks the
 * places and deals tabs. It then follows the city picker round trip and switches tabs through a
 * local broadcast. The bazaar test checks the single products tab. page() and firstPlace() return
 * null until a tab's fragment has a view and data, so every read of results is polled with
 * ScreenWait.until. setUp puts the app in listings mode before each test; the bazaar test
 * overrides it before building its screen.
 */
package com.TelraLin.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.Touch;
import com.TelraLin.adapter.SearchResultsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import askme.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {

    @Before
    public void setUp() {
        ApiServer.get();
        AskMe.getInstance().setAppModeId(AskMe.MODE_LISTINGS);
    }

    /**
     * Scans every fragment the manager holds and returns the view of the first results fragment
     * for this tab that has one. It returns null while fragments are still being created.
     */
    private static View page(SearchResultsActivity activity, String tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchResultsAdapter.ResultsFragment && tab.equals(f.getArguments().getString("tab"))
                    && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Null at any missing step (page, list, adapter or empty adapter), so it can be polled safely
     * in a wait condition.
     */
    private static String firstPlace(SearchResultsActivity activity) {
        View page = page(activity, "PLACES");
        ListView list = page == null ? null : (ListView) page.findViewById(R.id.lv_search_places);
        return list == null || list.getAdapter() == null || list.getAdapter().isEmpty() ? null
                : String.valueOf(list.getAdapter().getItem(0));
    }

    @Test
    public void linkShowsPlacesAndDealsOfTheTermInTheCityAndFollowsTheCityPicker() throws Exception {
        // The link carries the term, the city and type=deals; the assertions below expect two tabs
        // with DEALS at index 1 already selected.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("askme://search?q=spice&city=Delhi&type=deals"));
        final SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.srpViewPager);
        assertEquals("spice", ((TextView) activity.findViewById(R.id.srp_search_term)).getText().toString());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("DEALS", pager.getAdapter().getPageTitle(1));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("only the newer screen's own views", null, activity.findViewById(R.id.askme_freeads_pager));

        // All three conditions must hold together, because the deals page and the places list fill
        // in independently.
        ScreenWait.until(() -> page(activity, "DEALS") != null
                && ((RecyclerView) page(activity, "DEALS").findViewById(R.id.rv_search_deals)).getAdapter() != null
                && firstPlace(activity) != null);
        RecyclerView deals = (RecyclerView) page(activity, "DEALS").findViewById(R.id.rv_search_deals);
        assertEquals(1, deals.getAdapter().getItemCount());
        assertEquals(true, firstPlace(activity).contains("Spice Route Restaurant"));

        // the city picker: 302 out, 207 back with the city
        Touch.tap(activity.findViewById(R.id.layout_toolbar));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UserLocationActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(302, picker.requestCode);
        // receiveResult routes the result through onActivityResult as if the picker had returned
        // it; the location title updates at once, while places reload later.
        shadowOf(activity).receiveResult(picker.intent, 207, new Intent().putExtra("location_city", "Mumbai"));
        assertEquals("Mumbai", ((TextView) activity.findViewById(R.id.location_title)).getText().toString());
        ScreenWait.until(() -> firstPlace(activity) != null && firstPlace(activity).contains("Andheri"));

        // the change-tabs broadcast
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.TelraLin.action.CHANGE_TABS").putExtra("tab", "PLACES"));
        ScreenWait.until(() -> pager.getCurrentItem() == 0);
    }

    @Test
    public void bazaarModeHasOneProductsTabWithoutTheStrip() throws Exception {
        // Set before the screen is built, because the tab set is fixed when the activity is
        // created.
        AskMe.getInstance().setAppModeId(AskMe.MODE_BAZAAR);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsActivity.class)
                .putExtra("searchFor", "shirt").putExtra("location_city", "Delhi");
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.srpViewPager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("PRODUCTS", pager.getAdapter().getPageTitle(0));
        // With a single tab the switcher strip is gone and the cart count is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.content_switcher_tab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_cart_count).getVisibility());
        final ListView products = (ListView) activity.findViewById(R.id.lv_products);
        ScreenWait.until(() -> products.getAdapter() != null);
        assertEquals(1, products.getAdapter().getCount());
        assertEquals(true, String.valueOf(products.getAdapter().getItem(0)).contains("Cotton Formal Shirt"));
    }
}
