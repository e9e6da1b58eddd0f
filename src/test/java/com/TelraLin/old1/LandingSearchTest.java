/*
 * Drives the older home screen's landing search. The city and locality fields fill from server
 * suggestions. The search button starts SearchResultsActivity with the chosen values only when
 * there is text to look for, and the all-ads button starts it with different extras. Finally, the
 * results screen built from the search intent is awaited until it lists the listings for that city
 * and locality.
 */
package com.TelraLin.old1;

import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.TelraLin.R;
import com.example.askme.AskMeResultsFragment;
import com.example.askme.MainActivity;
import com.example.askme.SearchResultsActivity;

import askme.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LandingSearchTest {

    /** Types into the field as its filter sees it, waits for the server's suggestions, picks the first. */
    private static void pick(AutoCompleteTextView field, String typed, String expectedFirst) throws Exception {
        // Runs the adapter's filter directly instead of typing keys, so the field's threshold and
        // keyboard play no part. The item click listener is then called for position 0 with a null
        // parent and null view.
        final ListAdapter adapter = field.getAdapter();
        ((Filterable) adapter).getFilter().filter(typed);
        // Old1Support.await idles the main looper for up to about 10 s while the server's
        // suggestions load.
        assertTrue(Old1Support.await(() -> adapter.getCount() > 0));
        assertEquals(expectedFirst, adapter.getItem(0));
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    @Test
    public void landingSuggestsCityAndLocalityThenOpensResults() throws Exception {
        ApiServer server = ApiServer.get();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AutoCompleteTextView city = (AutoCompleteTextView) home.findViewById(R.id.landing_city);
        AutoCompleteTextView locality = (AutoCompleteTextView) home.findViewById(R.id.landing_locality);

        pick(city, "del", "Delhi");
        assertEquals("Delhi", city.getText().toString());
        pick(locality, "sak", "Saket");
        // The server's log shows the locality lookup was built from the picked city, lowercased,
        // and the typed text.
        assertTrue(server.log().contains("GET /old/location/delhi/locality/sak"));

        // Nothing to look for: no search.
        home.findViewById(R.id.landing_search).performClick();
        // With the looking-for field empty, no activity is started.
        assertNull(shadowOf(home).getNextStartedActivity());

        ((EditText) home.findViewById(R.id.landing_looking_for)).setText("dentist");
        home.findViewById(R.id.landing_search).performClick();
        Intent results = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("dentist", results.getStringExtra("LOOKINGFOR"));
        assertEquals("Delhi", results.getStringExtra("SEARCHEDCITY"));
        assertEquals("Saket", results.getStringExtra("SEARCHEDAREA"));
        assertTrue(results.getBooleanExtra("isAskMeShown", false));
        assertEquals("search", results.getStringExtra("CALL_BY"));
        // The count is 1, not 2, because the empty search above was not counted.
        assertEquals(1, home.getPreferences(Context.MODE_PRIVATE).getInt("searchCount", 0));

        home.findViewById(R.id.landing_all_ads).performClick();
        Intent ads = shadowOf(home).getNextStartedActivity();
        assertEquals("all_ads", ads.getStringExtra("CALL_BY"));
        // The default passed to getBooleanExtra is true, so this passes only if the extra is
        // present and false.
        assertEquals(false, ads.getBooleanExtra("isAskMeShown", true));

        // the suggested city and locality find the dentists held for them
        AskMeResultsFragment.askmeListView = null;
        Robolectric.buildActivity(SearchResultsActivity.class, results).setup();
        // Waits until the new results list's adapter holds exactly two rows.
        assertTrue(Old1Support.await(() -> AskMeResultsFragment.askmeListView != null
                && AskMeResultsFragment.askmeListView.getAdapter() != null
                && AskMeResultsFragment.askmeListView.getAdapter().getCount() == 2));
    }
}
