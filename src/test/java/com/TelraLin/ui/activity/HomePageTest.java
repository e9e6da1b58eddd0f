/*
 * Robolectric tests of HomePage. The first test sets bazaar mode, puts two rows into the cart
 * provider, builds the home page and waits until three asynchronous results have all landed:
 * section views, a stored ua_id and a cart badge of "2". It then checks the created user against
 * HomeEndpoints.users, the rendered sections and items, and the intents that item and see-all taps
 * start. The second test checks that the shortcuts dialog appears on the first launch only and
 * that confirming it sends three broadcasts.
 */
package com.TelraLin.ui.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.Touch;
import com.TelraLin.provider.CartContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import askme.server.ApiServer;
import askme.server.HomeEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page: city title, the user it creates, the city's home sections, see all, cart badge. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Before
    public void setUp() {
        // Called before any HomePage is built in these tests.
        ApiServer.get();
    }

    /**
     * Reads the text of the TextView with the given id under parent; it throws ClassCastException
     * if that view is not a TextView.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheCitySectionsCreatesTheUserAndCountsTheCart() throws Exception {
        // The mode is set on the app singleton before the activity is built.
        AskMe.getInstance().setAppModeId(AskMe.MODE_BAZAAR);
        // Two cart rows (subscription ids 701 and 702) are inserted, so the cart badge must count
        // 2.
        for (int i = 1; i <= 2; i++) {
            ContentValues row = new ContentValues();
            row.put("product_subscription_id", 700 + i);
            row.put("product_title", "item " + i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(CartContract.CONTENT_URI, row);
        }
        final HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        // This test stores no city, yet the toolbar must read Delhi, and the Delhi sections are
        // asserted below.
        assertEquals("Delhi", text(home.getWindow().getDecorView(), R.id.toolbar_title));
        // The search view must start closed.
        assertTrue("the search opens only when asked", !home.searchView.isSearchOpen());

        final SharedPreferences user = home.getSharedPreferences("user_login_pref", Context.MODE_PRIVATE);
        final ViewGroup sections = (ViewGroup) home.findViewById(R.id.ll_home_sections);
        // Polls until sections are added, a ua_id is stored and the badge shows 2, since each
        // arrives asynchronously.
        ScreenWait.until(() -> sections.getChildCount() > 0 && !user.getString("ua_id", "").isEmpty()
                && "2".equals(home.cartCountText.getText().toString()));

        // the user the stand-in created is kept
        String ua = user.getString("ua_id", "");
        // The stored ua_id must be a key of HomeEndpoints.users, and that record's userid must
        // equal the stored user_id.
        assertTrue(HomeEndpoints.users.containsKey(ua));
        assertEquals(HomeEndpoints.users.get(ua).getString("userid"), user.getString("user_id", null));

        // Delhi's sections: heading and items
        assertEquals(4, sections.getChildCount());
        View phones = sections.getChildAt(0);
        assertEquals("Phones & Audio", text(phones, R.id.tv_section_heading));
        assertEquals("City Guides", text(sections.getChildAt(3), R.id.tv_section_heading));
        RecyclerView items = (RecyclerView) phones.findViewById(R.id.rv_section_items);
        assertEquals(2, items.getAdapter().getItemCount());
        // The view holder is created and bound by hand to read the first item's rendered title and
        // price.
        RecyclerView.ViewHolder first = items.getAdapter().createViewHolder(items, 0);
        items.getAdapter().bindViewHolder(first, 0);
        assertEquals("Galaxy Note Phone", text(first.itemView, R.id.tv_item_title));
        assertEquals("Rs. 14999", text(first.itemView, R.id.tv_item_price));

        // an item opens its own screen
        Touch.tap(items.getChildAt(0));
        Intent product = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The product screen gets the item id and a source string made of "Section:" and the
        // section heading.
        assertEquals("9001", product.getStringExtra("id"));
        assertEquals("Section:Phones & Audio", product.getStringExtra("source for page launch"));

        // a section opens its see-all list: products, or articles
        phones.findViewById(R.id.tv_see_all).performClick();
        Intent seeAll = shadowOf(home).getNextStartedActivity();
        assertEquals(SeeAllActivity.class.getName(), seeAll.getComponent().getClassName());
        // A product section passes its section_id to SeeAllActivity; the article section opens
        // SeeAllArticles instead.
        assertEquals("11", seeAll.getStringExtra("section_id"));
        sections.getChildAt(3).findViewById(R.id.tv_see_all).performClick();
        assertEquals(SeeAllArticles.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // suggestion replies without results, a group's items or an item's object are passed over
        home.onResponse("{}", 408);
        home.onResponse("{\"results\":[{}]}", 408);
        home.onResponse("{\"results\":[{\"items\":[{\"label\":\"Pizza\"}]}]}", 408);
    }

    @Test
    public void theShortcutsDialogIsShownOnceAndAddsTheThreeLaunchers() {
        // The first launch must show the shortcuts dialog.
        ActivityController<HomePage> first = Robolectric.buildActivity(HomePage.class).setup();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog)
                org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work started by the positive button run before the
        // broadcasts are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Three launcher broadcasts are sent, and the second is named Bazaar.
        assertEquals(3, sent.size());
        assertEquals("Bazaar", sent.get(1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The first activity is destroyed before the second launch.
        first.pause().stop().destroy();

        // Reset so that getLatestDialog returns null unless the second launch shows a dialog of
        // its own.
        org.robolectric.shadows.ShadowDialog.reset();
        Robolectric.buildActivity(HomePage.class).setup();
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
