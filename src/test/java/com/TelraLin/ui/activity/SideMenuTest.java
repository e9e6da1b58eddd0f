/*
 * Builds HomePage in a chosen app mode and reads the drawer's ListView row by row through its
 * adapter, comparing row titles with the menu expected for that mode. position() turns a title
 * into the position performItemClick takes. Clicks are checked through the next activity HomePage
 * starts and its extras. In bazaar mode, the Top Collections row fills its sub-items only later,
 * so the test polls freshly built row views until they appear. Listings mode is checked for its
 * shorter menu and its Review row.
 */
package com.TelraLin.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.TelraLin.AskMe;
import com.TelraLin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import askme.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer: the menu of the mode, Top Collections from the stand-in, each row reaching the home page. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    @Before
    public void setUp() {
        ApiServer.get();
    }

    /**
     * Asks the adapter for each row with no view to reuse, so the titles come from newly built
     * rows rather than what is on screen.
     */
    private static List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            titles.add(((TextView) row.findViewById(R.id.tv_menu_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Adds getHeaderViewsCount() to the title's index. A title not in the menu gives indexOf -1,
     * so the result is one less than the header count rather than an error.
     */
    private static int position(ListView menu, String title) {
        return titles(menu).indexOf(title) + menu.getHeaderViewsCount();
    }

    @Test
    public void bazaarMenuListsTopCollectionsAndItsRowsOpenWhatTheHomePageGives() throws Exception {
        AskMe.getInstance().setAppModeId(AskMe.MODE_BAZAAR);
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        final ListView menu = (ListView) home.findViewById(R.id.side_menu_list);
        // Bazaar mode is expected to list these eight rows in exactly this order.
        assertEquals("[Home, Top Collections, My Orders, My Addresses, About Us, Privacy Policy, Terms Of Use, Share]",
                titles(menu).toString());

        // the 432 reply lists the top categories under Top Collections
        final int top = position(menu, "Top Collections");
        // The test holds no row view, so each poll builds a new Top Collections row and counts its
        // ll_sub_items children.
        ScreenWait.until(() -> ((ViewGroup) menu.getAdapter().getView(top, null, menu)
                .findViewById(R.id.ll_sub_items)).getChildCount() > 0);
        ViewGroup categories = (ViewGroup) menu.getAdapter().getView(top, null, menu).findViewById(R.id.ll_sub_items);
        assertEquals(3, categories.getChildCount());
        TextView electronics = (TextView) categories.getChildAt(0);
        assertEquals("Electronics", electronics.getText().toString());
        // Electronics, the first of three categories, must start ProductSearchActivity with id 102
        // and a source label built as TopCategories plus a colon and the category name.
        electronics.performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("102", search.getStringExtra("id"));
        assertEquals("TopCategories:Electronics", search.getStringExtra("source for page launch"));

        // a row reaches HomePage.onDrawerItemSelected
        menu.performItemClick(null, position(menu, "About Us"), 0);
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        // The About Us row passes its own title as contentType.
        assertEquals("About Us", about.getStringExtra("contentType"));

        // logged out, My Orders asks to log in first
        menu.performItemClick(null, position(menu, "My Orders"), 0);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Without a login, My Orders is expected to start LoginActivity with login_type 104.
        assertEquals(104, login.getIntExtra("login_type", 0));
    }

    @Test
    public void listingsMenuHasNoShopRows() {
        AskMe.getInstance().setAppModeId(AskMe.MODE_LISTINGS);
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        ListView menu = (ListView) home.findViewById(R.id.side_menu_list);
        // Listings mode is expected to drop the shop rows and add Review, for six rows in all.
        assertEquals("[Home, Review, About Us, Privacy Policy, Terms Of Use, Share]", titles(menu).toString());
        menu.performItemClick(null, position(menu, "Review"), 0);
        // Review also goes through login, with login_type 102 instead of 104.
        assertEquals(102, shadowOf(home).getNextStartedActivity().getIntExtra("login_type", 0));
    }
}
