/*
 * Drives ProductSearchActivity from three kinds of launch: a notification carrying a store-front
 * view link, a plain searchFor term, and a second notification delivered to a screen already open.
 * setUp obtains ApiServer and stores Delhi as the current city before any screen is built. Results
 * arrive after setup() returns, so each test waits with ScreenWait.until for the list adapter or a
 * first item before asserting. City and voice replies are fed straight into onActivityResult
 * instead of running the other screens.
 */
package com.TelraLin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductSearchActivityTest {

    @Before
    public void setUp() {
        ApiServer.get();
        // commit() writes synchronously, so the value is in place before the activity reads
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("CurrentCityPrefData", Context.MODE_PRIVATE)
                .edit().putString("obtained_city", "Delhi").commit();
    }

    @Test
    public void storeFrontLinkFromANotificationListsTheStoresProductsOfTheCity() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://marketplace.example/store/fashion-hub-103?src=push"))
                .putExtra("notification launch", true);
        ProductSearchActivity activity = Robolectric.buildActivity(ProductSearchActivity.class, intent).setup().get();
        // The path segment fashion-hub-103 is expected to show as the title fashion hub, with
        // hyphens turned into spaces and the trailing number dropped.
        assertEquals("fashion hub", ((TextView) activity.findViewById(R.id.tv_product_list_title)).getText().toString());
        final ListView products = (ListView) activity.findViewById(R.id.lv_products);
        ScreenWait.until(() -> products.getAdapter() != null);
        assertEquals(1, products.getAdapter().getCount());
        assertTrue(String.valueOf(products.getAdapter().getItem(0)).contains("Cotton Formal Shirt"));

        // a city picked on the list's screen reloads the store front there
        activity.findViewById(R.id.tv_product_list_city).performClick();
        // Tapping the city label must start the picker for result with request code 302.
        assertEquals(302, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Calling onActivityResult directly skips the picker; 207 with a location_city extra is
        // the result the screen is expected to accept. After it, the store front is expected to
        // reload with Mumbai's first product.
        activity.onActivityResult(302, 207, new Intent().putExtra("location_city", "Mumbai"));
        ScreenWait.until(() -> String.valueOf(products.getAdapter().getItem(0)).contains("Running Shoes"));

        // A null view is fine for performItemClick; the started detail intent must carry the
        // product id as the string extra id.
        products.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7004", detail.getStringExtra("id"));
    }

    @Test
    public void searchTermListsMatchingProductsAndVoiceFillsTheSearchBox() throws Exception {
        // Without a view link, the searchFor extra alone drives the listing and the title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductSearchActivity.class).putExtra("searchFor", "bass");
        ProductSearchActivity activity = Robolectric.buildActivity(ProductSearchActivity.class, intent).setup().get();
        final ListView products = (ListView) activity.findViewById(R.id.lv_products);
        ScreenWait.until(() -> products.getAdapter() != null);
        assertEquals(1, products.getAdapter().getCount());
        assertTrue(String.valueOf(products.getAdapter().getItem(0)).contains("Bass Headphones"));

        java.util.ArrayList<String> spoken = new java.util.ArrayList<String>();
        spoken.add("rice");
        // The spoken words ride in RecognizerIntent.EXTRA_RESULTS; the test then submits the same
        // word itself through the fragment's searchHandler.
        activity.onActivityResult(42, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS, spoken));
        activity.productFragment.searchHandler.onQueryTextSubmit("rice");
        ScreenWait.until(() -> String.valueOf(products.getAdapter().getItem(0)).contains("Basmati Rice"));
        // After a submitted search, the title is expected to show the new term rather than the
        // launch term.
        assertEquals("rice", ((TextView) activity.findViewById(R.id.tv_product_list_title)).getText().toString());
    }

    @Test
    public void aSecondNotificationShowsItsStoreFrontOnTheOpenScreen() throws Exception {
        // a notification without a store front id searches its term
        Intent first = new Intent(RuntimeEnvironment.getApplication(), ProductSearchActivity.class)
                .putExtra("notification launch", true).putExtra("searchFor", "bass");
        // The controller is kept so that newIntent can deliver a second intent to this same
        // activity instance.
        ActivityController<ProductSearchActivity> controller = Robolectric.buildActivity(ProductSearchActivity.class, first).setup();
        final ListView products = (ListView) controller.get().findViewById(R.id.lv_products);
        ScreenWait.until(() -> products.getAdapter() != null);
        assertTrue(String.valueOf(products.getAdapter().getItem(0)).contains("Bass Headphones"));

        // then a store front link on another host, with a query, reaches the open screen
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/store/103?src=push"))
                .putExtra("notification launch", true).putExtra("notification message", "Fashion Hub"));
        // Here the title comes from the notification message extra, not from the link path, which
        // holds only the number 103.
        ScreenWait.until(() -> String.valueOf(products.getAdapter().getItem(0)).contains("Cotton Formal Shirt"));
        assertEquals("Fashion Hub", ((TextView) controller.get().findViewById(R.id.tv_product_list_title)).getText().toString());
    }
}
