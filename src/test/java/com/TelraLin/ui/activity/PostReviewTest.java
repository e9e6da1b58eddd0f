/*
 * Tests posting reviews. A place is searched in PostReviewListActivity and reviewed in
 * PostReviewSingleActivity, either with a sticker or with text and a photo. The tests then read
 * the posted JSON back from LoginEndpoints.reviews(). setUp writes a current city and a signed-in
 * user into shared preferences before any screen opens; the user id 1001 is what the posted
 * UserDetails carry. waitUntil runs the main looper until each asynchronous reply has been
 * applied.
 */
package com.TelraLin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.adapter.PlaceItemAdapter;
import com.TelraLin.adapter.PlaceSuggestionAdapter;
import com.TelraLin.model.PlaceItem;
import com.TelraLin.model.Places;

import askme.server.ApiServer;
import askme.server.LoginEndpoints;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static com.TelraLin.ui.activity.LoginTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostReviewTest {

    private Context context;

    @Before
    public void setUp() {
        ApiServer.get();
        context = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE. apply writes to disk in the background, but the value can be
        // read in memory at once, so screens built next see it.
        context.getSharedPreferences("CurrentCityPrefData", 0).edit().putString("obtained_city", "Delhi").apply();
        context.getSharedPreferences("user_login_pref", 0).edit().putString("user_id", "1001")
                .putString("user_name", "Asha Rao").putString("mobile_number", "9876500001").apply();
    }

    private static JSONObject lastReview() {
        // The most recent post is the last entry, so each test checks the review it just
        // submitted.
        List<JSONObject> reviews = LoginEndpoints.reviews();
        return reviews.get(reviews.size() - 1);
    }

    /** Search a place, pick it, choose a 4-star sticker and post it. */
    @Test
    public void stickerReviewOfASearchedPlace() throws Exception {
        PostReviewListActivity list = Robolectric.buildActivity(PostReviewListActivity.class).setup().get();
        ListView places = list.findViewById(R.id.lvPlaces);
        View progress = list.findViewById(R.id.rlProgressBar);
        // With no search text the list starts with suggestions, three of them.
        waitUntil(() -> places.getAdapter() instanceof PlaceSuggestionAdapter);
        assertEquals(3, places.getAdapter().getCount());

        EditText search = list.findViewById(R.id.etSearchText);
        search.setText("spice route");
        // Typing fetches narrower suggestions. The progress bar hiding marks the reply's arrival,
        // leaving one match.
        waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(1, places.getAdapter().getCount());
        // The search action replaces the suggestions with place results, which use
        // PlaceItemAdapter.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> places.getAdapter() instanceof PlaceItemAdapter);
        assertEquals("Spice Route Restaurant", ((PlaceItem) places.getAdapter().getItem(0)).getTitle());

        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        // Picking a place opens the review screen for a result, with request code 305. Robolectric
        // only records the intent, so the test builds that screen itself.
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(305, opened.requestCode);
        PostReviewSingleActivity review = Robolectric.buildActivity(PostReviewSingleActivity.class, opened.intent).setup().get();
        assertEquals("Review for Spice Route Restaurant", ((TextView) review.findViewById(R.id.tvRateThisText)).getText().toString());
        GridView stickers = review.findViewById(R.id.gvStickerGrid);
        // Stickers load asynchronously, so the test waits for the grid's adapter before counting
        // three.
        waitUntil(() -> stickers.getAdapter() != null);
        assertEquals(3, stickers.getAdapter().getCount());

        // The four-star rating is chosen before the first sticker. The posted Rating is "4" and
        // the sticker id is "S41".
        review.findViewById(R.id.llFourStarLayout).performClick();
        stickers.getAdapter().getView(0, null, stickers).performClick();
        review.findViewById(R.id.tvSubmit).performClick();
        waitUntil(review::isFinishing);

        assertEquals(205, shadowOf(review).getResultCode());
        JSONObject posted = lastReview();
        assertEquals("5001", posted.getString("ObjectId"));
        assertEquals("4", posted.getString("Rating"));
        assertTrue(posted.getBoolean("ReviewSticker"));
        assertEquals("S41", posted.getString("ReviewStickerId"));
        assertEquals("1001", posted.getJSONObject("UserDetails").getString("UserId"));
        // Passing result 205 back to the list makes it finish as well.
        shadowOf(list).receiveResult(opened.intent, 205, null);
        assertTrue(list.isFinishing());
    }

    /** A reply without suggestions shows none; places whose map point or categories are null still show. */
    @Test
    public void partsMissingFromRepliesAreLeftOut() {
        PostReviewListActivity list = Robolectric.buildActivity(PostReviewListActivity.class).setup().get();
        ListView places = list.findViewById(R.id.lvPlaces);
        waitUntil(() -> places.getAdapter() instanceof PlaceSuggestionAdapter);
        // Replies are fed straight to onResponse, with request codes 402 and 403. Null results
        // show the no-results view instead of failing.
        list.onResponse("{\"results\":null}", 402);
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvNoResults).getVisibility());

        // Both places lack a field, one with a null latLong and one with null l2Categories. Both
        // must still appear, giving two rows.
        list.onResponse("{\"results\":[{\"items\":[{\"type\":\"listing\",\"template\":\"listing_card\",\"items\":"
                + "[{\"title\":\"Spice Route\",\"latLong\":null},{\"title\":\"Saket Coffee\",\"l2Categories\":null}]}]}]}", 403);
        assertEquals(2, places.getAdapter().getCount());
    }

    /** A written review with a photo: posted (406), then the photo uploaded under its MediaId (407). */
    @Test
    public void textReviewWithAPhotoUploadsThePhoto() throws Exception {
        // Registering under "media", the authority of MediaStore Uris, makes the photo Uri
        // returned by add resolve to this provider.
        Robolectric.buildContentProvider(LoginTestSupport.MediaProvider.class).create("media");
        Uri photo = LoginTestSupport.MediaProvider.add(LoginTestSupport.pngFile());
        Places place = new Places();
        place.setTitle("Saket Coffee House");
        place.setId("L5002");
        place.setCity("Delhi");
        place.setArea("Saket");
        Intent intent = new Intent(context, PostReviewSingleActivity.class).putExtra("place_entity", place);
        PostReviewSingleActivity review = Robolectric.buildActivity(PostReviewSingleActivity.class, intent).setup().get();
        GridView stickers = review.findViewById(R.id.gvStickerGrid);
        waitUntil(() -> stickers.getAdapter() != null);

        // The last sticker switches to a written review, and the submit button reads "Submit
        // Review".
        stickers.getAdapter().getView(stickers.getAdapter().getCount() - 1, null, stickers).performClick();
        assertEquals("Submit Review", ((TextView) review.findViewById(R.id.tvSubmit)).getText().toString());
        review.findViewById(R.id.ivWriteReviewCameraIcon).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(review).getNextStartedActivityForResult();
        assertEquals("Post Review", gallery.intent.getStringExtra("header"));
        // The gallery is answered with result code 202 and the photo Uri under "data", as the
        // review screen expects.
        shadowOf(review).receiveResult(gallery.intent, 202, new Intent().putExtra("data", photo));
        ((EditText) review.findViewById(R.id.etWriteReviewText)).setText("Great filter coffee");
        review.findViewById(R.id.tvSubmit).performClick();
        waitUntil(review::isFinishing);

        assertEquals(205, shadowOf(review).getResultCode());
        JSONObject posted = lastReview();
        // The place id "L5002" is posted as ObjectId "5002", without the leading letter.
        assertEquals("5002", posted.getString("ObjectId"));
        assertEquals("Great filter coffee", posted.getString("Description"));
        // The posted media list names a MediaId. The images object, keyed by that id, must hold a
        // positive value once the photo upload has arrived.
        String mediaId = posted.getJSONArray("ReviewMediaList").getJSONObject(0).getString("MediaId");
        assertTrue(posted.getJSONObject("images").getInt(mediaId) > 0);
    }
}
