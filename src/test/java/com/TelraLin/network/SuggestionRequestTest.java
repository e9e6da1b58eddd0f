/*
 * Sends suggestion queries through the request that ApiRequestFactory builds for code 408, against
 * the local ApiServer, and checks the JSON reply. send blocks while idling the main looper until
 * the listener has set the reply or the error. labels flattens the reply's groups into
 * "type:label" strings so a whole result can be compared as one string. The cases cover outlets
 * filtered by city, products followed by their categories, a query with no match, and a malformed
 * query that ends in onError.
 */
package com.TelraLin.network;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import askme.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuggestionRequestTest {

    /**
     * The listener writes these fields. JUnit makes a new test instance per test method, so each
     * test starts with null, 0 and null.
     */
    private String reply;
    private int replyCode;
    private VolleyError error;

    @Before
    public void setUp() {
        // The returned server is not used here; the call is made only for its effect before a
        // request is sent.
        ApiServer.get();
    }

    /** The suggestion query the screens build. */
    static JSONObject query(String text, String city, String tag) throws Exception {
        // Each filter is a one-element array. For example, query("spi", "Delhi", "outlet") gives
        // {"query":{"filters":{"q":["spi"],"city":["Delhi"],"tag":["outlet"]},"type":["suggestion"]}}.
        JSONObject filters = new JSONObject().put("q", new JSONArray().put(text))
                .put("city", new JSONArray().put(city)).put("tag", new JSONArray().put(tag));
        return new JSONObject().put("query", new JSONObject().put("filters", filters)
                .put("type", new JSONArray().put("suggestion")));
    }

    private void send(JSONObject query) throws Exception {
        // The cast requires the factory to return a SuggestionRequest for this code and tag; any
        // other type fails the test with a ClassCastException. Code 408 is expected back as
        // requestCode.
        SuggestionRequest request = (SuggestionRequest) ApiRequestFactory.create(RuntimeEnvironment.getApplication(),
                408, "SEARCH_SUGGESTION_VOLLEY", new ApiResponseListener() {
                    @Override
                    public void onResponse(String response, int requestCode) {
                        reply = response;
                        replyCode = requestCode;
                    }

                    @Override
                    public void onError(VolleyError e) {
                        error = e;
                    }
                });
        request.requestSuggestions(query);
        // Volley delivers its result on the main looper, so the looper is idled between 10 ms
        // sleeps. That allows about 5 s in all, and the loop stops as soon as a reply or error
        // arrives.
        for (int i = 0; i < 500 && reply == null && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The labels of all items of all result groups, as the screens flatten them. */
    private List<String> labels() throws Exception {
        List<String> labels = new ArrayList<String>();
        // Groups are read in order, and items in order within each group, so the joined list also
        // fixes the order of the results.
        JSONArray results = new JSONObject(reply).getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            JSONArray items = results.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                labels.add(items.getJSONObject(j).getString("type") + ":" + items.getJSONObject(j).getString("label"));
            }
        }
        return labels;
    }

    @Test
    public void outletsOfTheCityThatMatchComeBackWithTheirPlace() throws Exception {
        send(query("spi", "Delhi", "outlet"));
        // The request code given to the factory is passed back unchanged with the response.
        assertEquals(408, replyCode);
        // Spice Garden Andheri matches too, but is in Mumbai
        assertEquals("[outlet:Spice Route Restaurant]", labels().toString());
        // The first item's "object" carries the place itself: its id, area and coordinates.
        JSONObject place = new JSONObject(reply).getJSONArray("results").getJSONObject(0)
                .getJSONArray("items").getJSONObject(0).getJSONObject("object");
        assertEquals("5001", place.getString("id"));
        assertEquals("Connaught Place", place.getString("area"));
        assertEquals(28.6251, place.getDouble("lat"), 1e-6);
    }

    @Test
    public void productsComeWithTheirOfferAndCategoriesAsKeywords() throws Exception {
        send(query("sh", "Delhi", "products"));
        // Running Shoes matches too, but is sold in Mumbai
        assertEquals("[products:Cotton Formal Shirt, category:Shirts, category:Shoes]", labels().toString());
        JSONObject product = new JSONObject(reply).getJSONArray("results").getJSONObject(0)
                .getJSONArray("items").getJSONObject(0).getJSONObject("object");
        assertEquals("9003", product.getString("offerId"));
    }

    @Test
    public void noMatchGivesNoResults() throws Exception {
        send(query("zzz", "Delhi", "category"));
        // With no match the reply still holds a "results" array; it is just empty.
        assertEquals(0, new JSONObject(reply).getJSONArray("results").length());
    }

    @Test
    public void aServerErrorReachesOnError() throws Exception {
        // This query lacks the "query" wrapper. The server answers with status 500, which arrives
        // as a VolleyError carrying the network response, and the success listener is never
        // called.
        send(new JSONObject().put("type", new JSONArray().put("suggestion")));
        assertEquals(500, error.networkResponse.statusCode);
        assertTrue(reply == null);
    }
}
