/*
 * Robolectric tests of picking ad photos and posting an ad. setUp registers a media content
 * provider under the authority "media" and seeds it with two PNG files; their URIs, first and
 * second, are what the gallery grid rows return. The gallery tests check that a grid pick finishes
 * with result 202 carrying the row's URI, and that a camera capture finishes with 201 carrying the
 * bitmap. The PostAdActivity tests send those same results back through receiveResult, fill in a
 * title, category and location, tap Post, and read the posted ad back from LoginEndpoints.ads().
 */
package com.TelraLin.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.Touch;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.util.List;

import static com.TelraLin.ui.activity.LoginTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryPostAdTest {

    /**
     * Application context, set in setUp before each test.
     */
    private Context context;
    /**
     * URIs of the two seeded PNGs in insertion order; the grid's row 1 is expected to map to
     * second.
     */
    private Uri first;
    private Uri second;

    @Before
    public void setUp() throws Exception {
        // Called first in every setUp of these tests, before any activity is built.
        ApiServer.get();
        context = RuntimeEnvironment.getApplication();
        // The gallery reads the media store, so the read permission is granted before any gallery
        // is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers the test provider under the authority "media", so content URIs with that
        // authority resolve to it.
        Robolectric.buildContentProvider(LoginTestSupport.MediaProvider.class).create("media");
        // files is static and outlives a test, so it is cleared here; otherwise leftover rows
        // would break the count of 2 the gallery tests wait for.
        LoginTestSupport.MediaProvider.files.clear();
        first = LoginTestSupport.MediaProvider.add(LoginTestSupport.pngFile());
        second = LoginTestSupport.MediaProvider.add(LoginTestSupport.pngFile());
    }

    /**
     * The "header" extra is what the gallery shows in tvHeader, as the first test checks.
     */
    private PhotoGalleryActivity openGallery() {
        Intent intent = new Intent(context, PhotoGalleryActivity.class).putExtra("header", "Post Review");
        return Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
    }

    @Test
    public void pickedPhotoReturns202WithItsUri() {
        PhotoGalleryActivity gallery = openGallery();
        GridView grid = gallery.findViewById(R.id.gvPhotoGrid);
        // The grid fills asynchronously, so the test waits until both seeded rows are in the
        // adapter.
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals("Post Review", ((TextView) gallery.findViewById(R.id.tvHeader)).getText().toString());

        // Clicks position 1, the second seeded file, so the result must carry second rather than
        // first.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        assertTrue(gallery.isFinishing());
        // 202 marks a gallery pick; the post-ad tests send the same code back to PostAdActivity.
        assertEquals(202, shadowOf(gallery).getResultCode());
        assertEquals(second, shadowOf(gallery).getResultIntent().getParcelableExtra("data"));
    }

    @Test
    public void cameraPictureReturns201WithTheBitmap() {
        PhotoGalleryActivity gallery = openGallery();
        GridView grid = gallery.findViewById(R.id.gvPhotoGrid);
        waitUntil(() -> grid.getAdapter().getCount() == 2);

        // The camera icon starts an image-capture intent for a result, and the test answers it
        // directly instead of running a camera.
        gallery.findViewById(R.id.ivCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The bitmap travels in the "data" extra; assertSame below checks the same object comes
        // back out of the result intent.
        shadowOf(gallery).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        assertTrue(gallery.isFinishing());
        assertEquals(201, shadowOf(gallery).getResultCode());
        assertSame(picture, shadowOf(gallery).getResultIntent().getParcelableExtra("data"));
    }

    /** A photo, a title, a category and a city: the ad is posted (418), then its photo (419). */
    @Test
    public void adWithAPhotoIsPostedAndItsPhotoUploaded() throws Exception {
        // The stored city is Delhi, but the location result below overrides it, which is why the
        // ad's City must read Mumbai.
        context.getSharedPreferences("CurrentCityPrefData", 0).edit().putString("obtained_city", "Delhi").apply();
        // This user_id is what the posted ad must carry as UId.
        context.getSharedPreferences("user_login_pref", 0).edit().putString("user_id", "1001").apply();
        PostAdActivity ad = Robolectric.buildActivity(PostAdActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(ad);
        // The overlay on Next is visible while no photo is picked and must be GONE once one is.
        assertEquals(View.VISIBLE, ad.findViewById(R.id.tvNextOverlay).getVisibility());

        GridView slots = ad.findViewById(R.id.gvPostView);
        // Tapping the first empty slot opens PhotoGalleryActivity for a result.
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(PhotoGalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        shadow.receiveResult(gallery.intent, 202, new Intent().putExtra("data", first));
        // a file that is no picture adds nothing and keeps the photo
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Uri note = LoginTestSupport.MediaProvider.add(File.createTempFile("note", ".txt"));
        shadow.receiveResult(gallery.intent, 202, new Intent().putExtra("data", note));
        assertEquals(View.GONE, ad.findViewById(R.id.tvNextOverlay).getVisibility());
        // Next moves from the photo step to the details step.
        ad.findViewById(R.id.tvNext).performClick();

        ((EditText) ad.findViewById(R.id.etEditTitle)).setText("Used phone in good shape");
        ad.findViewById(R.id.llPostCategory).performClick();
        ShadowActivity.IntentForResult category = shadow.getNextStartedActivityForResult();
        assertEquals(CategoryActivity.class.getName(), category.intent.getComponent().getClassName());
        // The category screen answers with result code 200; SubCategoryID is sent as the int 21
        // and must reach the ad as the string "21".
        shadow.receiveResult(category.intent, 200, new Intent().putExtra("CategoryName", "Electronics")
                .putExtra("SubCategoryName", "Mobiles").putExtra("CategoryID", 2).putExtra("SubCategoryID", 21));
        ad.findViewById(R.id.llPostLocation).performClick();
        ShadowActivity.IntentForResult location = shadow.getNextStartedActivityForResult();
        // The location picker is started with request code 302 and answered with result code 207.
        assertEquals(302, location.requestCode);
        shadow.receiveResult(location.intent, 207, new Intent().putExtra("location_city", "Mumbai")
                .putExtra("location_area", "Andheri"));
        // City and area are joined as "city, area" in the location field.
        assertEquals("Mumbai, Andheri", ((TextView) ad.findViewById(R.id.tvPostLocation)).getText().toString());
        Touch.tap(ad.findViewById(R.id.tvPost));
        // Posting is asynchronous; the alert dialog appearing marks that the request has
        // completed.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        List<JSONObject> ads = LoginEndpoints.ads();
        // The ad list only grows, so the last entry is the ad this test posted.
        JSONObject posted = ads.get(ads.size() - 1);
        assertEquals("Used phone in good shape", posted.getString("AdTitle"));
        assertEquals("21", posted.getString("SubCategoryID"));
        assertEquals("Mumbai", posted.getString("City"));
        assertEquals("Andheri", posted.getString("Locality"));
        assertEquals("1001", posted.getString("UId"));
        assertTrue(posted.getBoolean("HasImage"));
        assertEquals(1, posted.getInt("images"));
        // Confirming the dialog's positive button is what closes the post-ad screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(ad::isFinishing);
    }

    /** The photo removed after Next: the ad is posted without photos. */
    @Test
    public void adWhosePhotoWasRemovedIsPostedWithout() throws Exception {
        // No city or user is stored here; only the title and HasImage are asserted.
        PostAdActivity ad = Robolectric.buildActivity(PostAdActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(ad);
        GridView slots = ad.findViewById(R.id.gvPostView);
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 202, new Intent().putExtra("data", first));
        Touch.tap(ad.findViewById(R.id.tvNext));
        // The remove button inside the first slot's view clears the photo after the details step
        // has been reached.
        Touch.tap(slots.getChildAt(0).findViewById(R.id.ivRemoveImage));
        ((EditText) ad.findViewById(R.id.etEditTitle)).setText("Old sofa");
        ad.findViewById(R.id.llPostCategory).performClick();
        // A category result with IDs only and no names is enough to post.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 200, new Intent().putExtra("CategoryID", 2).putExtra("SubCategoryID", 21));
        Touch.tap(ad.findViewById(R.id.tvPost));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        List<JSONObject> ads = LoginEndpoints.ads();
        assertEquals("Old sofa", ads.get(ads.size() - 1).getString("AdTitle"));
        // With the only photo removed, HasImage must be false.
        assertFalse(ads.get(ads.size() - 1).getBoolean("HasImage"));
    }

    /** Skip leaves the photo part, preview card included; Back on the details step returns to it. */
    @Test
    public void skipShowsTheDetailsWithoutPhotosAndBackReturnsToThem() {
        PostAdActivity ad = Robolectric.buildActivity(PostAdActivity.class).setup().get();
        Touch.tap(ad.findViewById(R.id.tvSkip));
        // isShown also takes hidden ancestors into account, so these checks hold whichever parent
        // hides each step.
        assertEquals(false, ad.findViewById(R.id.cvPostAdBigImage).isShown());
        assertEquals(true, ad.findViewById(R.id.etEditTitle).isShown());

        Touch.tap(ad.findViewById(R.id.tvBack));
        assertEquals(true, ad.findViewById(R.id.cvPostAdBigImage).isShown());
        assertEquals(false, ad.findViewById(R.id.etEditTitle).isShown());
    }
}
