/*
 * Checks the two see-all screens: SeeAllActivity for a product section and SeeAllArticles for an
 * article section. The tests read their fields directly (mRecyclerView, productsListTitle,
 * mRlCartLayout, searchView) and wait through ScreenWait.until for an adapter before asserting.
 * App mode and the stored city are set before each screen is built, and one test builds two
 * article screens in a row with a different city each time. An unknown section is expected to
 * leave the list without an adapter.
 */
package com.TelraLin.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.Touch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import askme.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** See all: the whole list of one home section, fetched for the section_id extra and the city. */
@RunWith(RobolectricTestRunner.class)
public class SeeAllTest {

    @Before
    public void setUp() {
        ApiServer.get();
    }

    /**
     * Creates a view holder of type 0 and binds it at the given position outside layout, so it can
     * read any item's title even when that row is not on screen. It assumes type 0 uses a layout
     * with tv_item_title.
     */
    private static String title(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_item_title)).getText().toString();
    }

    private static Intent section(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), SeeAllActivity.class).putExtra("section_id", id);
    }

    @Test
    public void productsListShowsEverySectionItemOfTheCity() throws Exception {
        AskMe.getInstance().setAppModeId(AskMe.MODE_BAZAAR);
        SeeAllActivity seeAll = Robolectric.buildActivity(SeeAllActivity.class, section("11")).setup().get();
        final RecyclerView list = seeAll.mRecyclerView;
        ScreenWait.until(() -> list.getAdapter() != null);
        assertEquals("Products", seeAll.productsListTitle.getText().toString());
        // Two products in section 11, with the second one's title read through title().
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bass Headphones", title(list, 1));

        seeAll.mRlCartLayout.performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(seeAll).getNextStartedActivity().getComponent().getClassName());
        // Back must finish the screen rather than go anywhere else.
        seeAll.onBackPressed();
        assertTrue(seeAll.isFinishing());
    }

    @Test
    public void articlesListShowsTheCitysArticlesWithoutCart() throws Exception {
        // Delhi is expected to give three articles and Bangalore one. The second screen is built
        // only after the first has finished, with the city rewritten in between.
        SeeAllArticles delhi = seeAllArticlesOf("Delhi", 3);
        seeAllArticlesOf("Bangalore", 1);

        // an article opens its page
        Touch.tap(delhi.mRecyclerView.getChildAt(0));
        Intent article = shadowOf(delhi).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://www.seekly.example/guides/saket-cafes", article.getStringExtra("web_url"));
    }

    @Test
    public void aGroceryKeywordSuggestionKeepsTheArticlesOpen() throws Exception {
        AskMe.getInstance().setAppModeId(AskMe.MODE_GROCERY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeeAllArticles.class).putExtra("section_id", "21");
        final SeeAllArticles articles = Robolectric.buildActivity(SeeAllArticles.class, intent).setup().get();
        ScreenWait.until(() -> articles.mRecyclerView.getAdapter() != null);
        Touch.tap(articles.findViewById(R.id.rl_search));
        ((EditText) articles.findViewById(R.id.et_search)).setText("sh");
        final ListView list = (ListView) articles.findViewById(R.id.lv_search_suggestion);
        ScreenWait.until(() -> list.getChildCount() > 0);
        assertEquals("category", articles.searchView.getSuggestion(0).getType());
        Touch.tap(list.getChildAt(0));
        // Tapping a category suggestion must leave the articles screen open.
        assertFalse(articles.isFinishing());
    }

    /**
     * Writes the city with mode 0 (MODE_PRIVATE) before building, then checks the item count and
     * the hidden cart badge. It taps back and returns the finishing activity, which callers may
     * still query for started intents.
     */
    private static SeeAllArticles seeAllArticlesOf(String city, int count) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("CurrentCityPrefData", 0).edit()
                .putString("obtained_city", city).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeeAllArticles.class).putExtra("section_id", "21");
        SeeAllArticles articles = Robolectric.buildActivity(SeeAllArticles.class, intent).setup().get();
        final RecyclerView list = articles.mRecyclerView;
        ScreenWait.until(() -> list.getAdapter() != null);
        assertEquals(count, list.getAdapter().getItemCount());
        assertEquals(View.GONE, articles.findViewById(R.id.rl_cart_count).getVisibility());
        Touch.tap(articles.findViewById(R.id.iv_back_btn));
        assertTrue(articles.isFinishing());
        return articles;
    }

    @Test
    public void anUnknownSectionLeavesTheListEmpty() throws Exception {
        final SeeAllActivity seeAll = Robolectric.buildActivity(SeeAllActivity.class, section("99")).setup().get();
        // The wait ends once ApiServer's log shows the request for section 99. The looper then
        // idles twenty more times about 10 ms apart, so reply handling posted after the request
        // has run before the adapter is checked for null.
        ScreenWait.until(() -> ApiServer.get().log().toString().contains("/home/section/99"));
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(null, seeAll.mRecyclerView.getAdapter());
    }
}
