/*
 * Drives the product detail screen and the full-screen image gallery under Robolectric. Each
 * detail test builds ProductDetailActivity with an id extra and waits through ScreenWait.until for
 * the title. It then checks the bound fields, the pincode check and either adding to the cart or
 * the error shown for an unserved pincode. setUp runs before every test and pauses Choreographer
 * frames, so frames advance only inside until(); any wait in a new test must go through it. The
 * gallery test needs no wait because the images arrive in the launch intent.
 */
package com.TelraLin.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.Touch;
import com.TelraLin.common.PincodePrefs;
import com.TelraLin.model.ItemCatalogue;
import com.TelraLin.provider.CartContract;
import com.TelraLin.ui.customviews.ViewPagerContainer;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    @Before
    public void setUp() {
        BuyTestSupport.start();
        // Must run before any activity is built in a test, because the waits below depend on
        // until() advancing frames one at a time.
        ScreenWait.stillFrames();
    }

    /**
     * Reads a view's current text as a String. A ClassCastException means the id names a
     * non-TextView, and a NullPointerException means the id is absent from the screen.
     */
    private static String text(ProductDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProductChecksAPincodeAndAddsToCart() throws Exception {
        Intent intent = new Intent(AskMe.getInstance(), ProductDetailActivity.class).putExtra("id", "7001");
        // setup() runs create, start, resume and visible, so the views exist but the product
        // fields are filled in later; hence the wait on the title first.
        final ProductDetailActivity pdp = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // The assertions after this expect the price, discount, seller, review block and image
        // indicator to be bound by the time the title is.
        ScreenWait.until(() -> text(pdp, R.id.productTitle).equals("Galaxy Note Phone"));
        assertEquals("14999", text(pdp, R.id.productOfferPrice));
        assertEquals("16% Off", text(pdp, R.id.bundle_item_discount));
        assertEquals("Mobile Hub", text(pdp, R.id.sellerName));
        assertEquals(View.VISIBLE, pdp.findViewById(R.id.llReview).getVisibility());
        // Product 7001 is expected to give the image indicator exactly two children.
        assertEquals(2, ((LinearLayout) pdp.findViewById(R.id.ll_image_indicator)).getChildCount());

        ((TextView) pdp.findViewById(R.id.pincodeText)).setText("110017");
        // The text is set directly instead of typed; the click reads whatever the field holds at
        // that moment.
        pdp.findViewById(R.id.checkPincode).performClick();
        // The button label turning to Reset marks a finished, successful check. The
        // cash-on-delivery text, the visible next-day text and the pincode saved in PincodePrefs
        // are all expected once it does.
        ScreenWait.until(() -> text(pdp, R.id.checkPincode).equals("Reset"));
        assertEquals("Cash on delivery available", text(pdp, R.id.codText));
        assertEquals(View.VISIBLE, pdp.findViewById(R.id.nddText).getVisibility());
        assertEquals("110017", PincodePrefs.getPincode(pdp));

        // No wait follows this click: the cart query right after must already see exactly one row,
        // and CartActivity must be the next started activity.
        pdp.findViewById(R.id.addToCartTV).performClick();
        // try-with-resources closes the cursor even when the count assertion fails.
        try (Cursor cart = pdp.getContentResolver().query(CartContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, cart.getCount());
        }
        assertEquals(CartActivity.class.getName(), shadowOf(pdp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnservedPincodeShowsTheServersMessage() throws Exception {
        Intent intent = new Intent(AskMe.getInstance(), ProductDetailActivity.class).putExtra("id", "7003");
        final ProductDetailActivity pdp = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        ScreenWait.until(() -> text(pdp, R.id.productTitle).equals("Cotton Formal Shirt"));
        // This product is expected to show four entries in the size strip.
        assertEquals(4, ((LinearLayout) pdp.findViewById(R.id.llSize)).getChildCount());
        ((TextView) pdp.findViewById(R.id.pincodeText)).setText("560001");
        pdp.findViewById(R.id.checkPincode).performClick();
        // A failed check is detected by the error view becoming visible, not by a label change.
        // The button stays Check rather than turning to Reset.
        ScreenWait.until(() -> pdp.findViewById(R.id.tvInvalidPincode).getVisibility() == View.VISIBLE);
        assertEquals("Sorry, we do not deliver to 560001 yet.", text(pdp, R.id.tvInvalidPincode));
        assertEquals("Check", text(pdp, R.id.checkPincode));
    }

    @Test
    public void aSizeTwiceInTheVariantsShowsOnceAndCanBeChosen() throws Exception {
        Intent intent = new Intent(AskMe.getInstance(), ProductDetailActivity.class).putExtra("id", "7004");
        final ProductDetailActivity pdp = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        ScreenWait.until(() -> text(pdp, R.id.productTitle).equals("Running Shoes"));
        LinearLayout sizes = (LinearLayout) pdp.findViewById(R.id.llSize);
        // Four entries here even though one size appears twice among the variants, so the repeat
        // must be shown only once.
        assertEquals(4, sizes.getChildCount());
        final TextView nine = (TextView) sizes.getChildAt(2);
        // Width stays zero until layout has run; scrolling to the view and tapping it both need
        // real bounds.
        ScreenWait.until(() -> nine.getWidth() > 0);
        // scrolled down to the sizes, the user taps one
        nine.requestRectangleOnScreen(new Rect(0, 0, nine.getWidth(), nine.getHeight()), true);
        Touch.tap(nine);
        // Choosing a size is expected to turn its text white.
        assertEquals(pdp.getResources().getColor(R.color.white), nine.getCurrentTextColor());
    }

    @Test
    public void fullScreenShowsTheImagesFromTheTappedOne() {
        ArrayList<ItemCatalogue> images = new ArrayList<>();
        images.add(new ItemCatalogue("http://img.shop.example/p/7001-1.png", "a"));
        images.add(new ItemCatalogue("http://img.shop.example/p/7001-2.png", "b"));
        Intent intent = new Intent(AskMe.getInstance(), FullScreenActivity.class)
                .putExtra("position", 1).putParcelableArrayListExtra("catalogue", images);
        FullScreenActivity screen = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_product_images);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The cast adds nothing to the check; it only asserts that ll_page_container exists.
        assertNotNull(((ViewPagerContainer) screen.findViewById(R.id.ll_page_container)));
    }
}
