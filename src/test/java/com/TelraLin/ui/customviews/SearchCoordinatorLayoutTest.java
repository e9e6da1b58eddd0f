/*
 * Robolectric test that drives SearchCoordinatorLayout inside a bare activity. A host listener
 * posts a suggestion request for each non-empty query. A reply listener parses the answer and
 * hands it back through saveApiSuggestions. The test first submits "coffee" from the keyboard,
 * which closes the search and keeps the query as history. Reopening the search shows that history,
 * and typing "spi" swaps in the server's suggestion. Clicking the suggestion saves it and closes
 * the search, and the next opening lists it above the older history. The fields search and list
 * are set by the test before either listener runs, and both listeners depend on them.
 */
package com.TelraLin.ui.customviews;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.model.SearchSuggestion;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.SuggestionRequest;
import com.TelraLin.provider.SuggestionItem;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import askme.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchCoordinatorLayoutTest {

    /**
     * Both listeners below read this field, so it must be assigned before the query listener is
     * installed.
     */
    private SearchCoordinatorLayout search;
    private ListView list;

    /** Runs the main looper (animations, list filters, replies) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // This loop allows at most 300 rounds of 50 ms of looper time, about 15 s in all. The real
        // 10 ms sleep gives work on other threads, such as the request, time to deliver its reply.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // If the condition never held, the test fails here instead of going on.
        assertTrue(condition.call());
    }

    private String row(int position) {
        // A null convertView makes the adapter build a fresh row each time, so a row's text can be
        // read without laying out the list.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.tv_suggestion)).getText().toString();
    }

    /** A host as the screens are: each typed text asks the server, the reply is saved as suggestions. */
    private final SearchCoordinatorLayout.QueryTextListener host = new SearchCoordinatorLayout.QueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Clearing the field sends no request and still reports the change as handled.
            if (newText.isEmpty()) {
                return true;
            }
            try {
                // Each filter is a one-element array; for "spi" this gives
                // {"q":["spi"],"city":["Delhi"],"tag":["outlet"]}.
                JSONObject filters = new JSONObject().put("q", new JSONArray().put(newText))
                        .put("city", new JSONArray().put("Delhi")).put("tag", new JSONArray().put("outlet"));
                // The cast holds only if the factory returns a SuggestionRequest for these
                // arguments; the answer goes to replies.
                SuggestionRequest request = (SuggestionRequest) ApiRequestFactory.create(search.getContext(), 408,
                        "SEARCH_SUGGESTION_VOLLEY", replies);
                request.requestSuggestions(new JSONObject().put("query", new JSONObject().put("filters", filters)
                        .put("type", new JSONArray().put("suggestion"))));
            } catch (Exception e) {
                // A JSON or request failure becomes an AssertionError so that the test fails.
                throw new AssertionError(e);
            }
            return true;
        }
    };

    private final ApiResponseListener replies = new ApiResponseListener() {
        @Override
        public void onResponse(String response, int requestCode) {
            try {
                List<SearchSuggestion> suggestions = new ArrayList<SearchSuggestion>();
                // The reply is expected as
                // {"results":[{"items":[{"label","type","object":{"id","city"}}]}]}. Items are
                // flattened in order. A missing array throws, while a missing string becomes "".
                JSONArray results = new JSONObject(response).getJSONArray("results");
                for (int i = 0; i < results.length(); i++) {
                    JSONArray items = results.getJSONObject(i).getJSONArray("items");
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject item = items.getJSONObject(j);
                        JSONObject object = item.getJSONObject("object");
                        SearchSuggestion suggestion = new SearchSuggestion();
                        suggestion.setLabel(item.optString("label"));
                        suggestion.setType(item.optString("type"));
                        suggestion.setId(object.optString("id"));
                        suggestion.setCity(object.optString("city"));
                        // The display label repeats the label.
                        suggestion.setDisplayLabel(item.optString("label"));
                        suggestions.add(suggestion);
                    }
                }
                // The whole list is handed over at once, even when it is empty.
                search.saveApiSuggestions(suggestions);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void onError(VolleyError error) {
            // Any network error fails the test.
            throw new AssertionError(error);
        }
    };

    @Test
    public void typingShowsServerSuggestionsAndAChosenOneIsShownFirstNextTime() throws Exception {
        ApiServer.get();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AskMe.getInstance().setAppModeId(AskMe.MODE_LISTINGS);
        // The layout is created after the listings mode is set.
        search = new SearchCoordinatorLayout(activity);
        activity.setContentView(search);
        list = (ListView) search.findViewById(R.id.lv_search_suggestion);
        EditText text = (EditText) search.findViewById(R.id.et_search);
        // A one-element array lets the anonymous click listener record the suggestion for the
        // assertions.
        final SuggestionItem[] chosen = new SuggestionItem[1];
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saving the clicked suggestion is what makes it appear first the next time the
                // search opens.
                chosen[0] = search.getSuggestion(position);
                search.saveSuggestion(chosen[0]);
            }
        });

        // an earlier search, submitted from the keyboard, is kept as history
        search.openSearch();
        // No query listener is set yet, so this text sends no request; the keyboard's search
        // action submits it.
        text.setText("coffee");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(search.isSearchOpen());

        // The host is installed only after the history entry exists.
        search.setOnQueryTextListener(host);
        search.openSearch();
        // With empty text only the history shows: one row, "coffee".
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        assertEquals("coffee", row(0));

        text.setText("spi");
        // The server's reply replaces the history with its single suggestion.
        waitFor(() -> list.getAdapter().getCount() == 1 && row(0).equals("Spice Route Restaurant"));
        assertTrue(ApiServer.get().log().contains("POST /unified/v1/suggest/"));

        // performItemClick calls the listener set above with position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        assertEquals("5001", chosen[0].getId());
        assertFalse(search.isSearchOpen());

        search.openSearch();
        // After the click, two rows show: the chosen suggestion, then the older "coffee".
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Spice Route Restaurant", row(0));
        assertEquals("coffee", row(1));
    }
}
