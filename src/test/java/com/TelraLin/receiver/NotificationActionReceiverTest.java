/*
 * Drives the notification tap path end to end under Robolectric. Each push is posted through
 * NotificationListenerServiceTest.deliver. The posted notification's content PendingIntent is then
 * fired, and the main looper is run so the broadcast reaches NotificationActionReceiver. The
 * activity the receiver started is read back. The tests check which screen each page-type and
 * object-type pair opens, which extras and flags the started intent carries, and what app mode and
 * analytics events a tap leaves behind. They also check that a broadcast with another action
 * starts nothing.
 */
package com.TelraLin.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.TelraLin.AskMe;
import com.TelraLin.ui.activity.DealDetailActivity;
import com.TelraLin.ui.activity.HomePage;
import com.TelraLin.ui.activity.PlaceDetailActivity;
import com.TelraLin.ui.activity.ProductDetailActivity;
import com.TelraLin.ui.activity.ProductSearchActivity;
import com.TelraLin.ui.activity.SearchResultsActivity;
import com.TelraLin.ui.activity.WebViewActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.moe.pushlibrary.MoEHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.TelraLin.service.gcm.NotificationListenerServiceTest.data;
import static com.TelraLin.service.gcm.NotificationListenerServiceTest.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taps on the app's notifications, sent as the notification's PendingIntent sends them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionReceiverTest {

    /** Shows the push, taps its notification and returns the screen the receiver started. */
    private static Intent tap(String... keyValues) throws Exception {
        ((NotificationManager) AskMe.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        List<Notification> shown = deliver(data(keyValues));
        shown.get(shown.size() - 1).contentIntent.send();
        // Idling the main looper lets the broadcast sent by the PendingIntent reach the receiver
        // before the started activity is read. getNextStartedActivity also removes that intent
        // from the queue, so each tap sees only its own launch.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(AskMe.getInstance()).getNextStartedActivity();
    }

    /**
     * Taps a Listing-mode push with the given page and object type, checks that the started intent
     * is marked as a notification launch, and returns the started class name; if no activity was
     * started, the null intent fails here with a NullPointerException.
     */
    private static String screenOf(String pageType, String objectType) throws Exception {
        Intent started = tap("message", "Open me", "app_mode", "Listing", "page-type", pageType, "object-type", objectType);
        assertTrue(started.getBooleanExtra("notification launch", false));
        return started.getComponent().getClassName();
    }

    @Test
    public void tapOpensTheScreenItsPageAndObjectTypeName() throws Exception {
        // Some pairs share a screen: detail/video and coupon/deal both land on HomePage. Object
        // type search opens SearchResultsActivity under listing but PlaceDetailActivity under
        // detail.
        assertEquals(SearchResultsActivity.class.getName(), screenOf("listing", "search"));
        assertEquals(ProductDetailActivity.class.getName(), screenOf("detail", "product"));
        assertEquals(PlaceDetailActivity.class.getName(), screenOf("detail", "search"));
        assertEquals(DealDetailActivity.class.getName(), screenOf("detail", "deal"));
        assertEquals(HomePage.class.getName(), screenOf("detail", "video"));
        assertEquals(WebViewActivity.class.getName(), screenOf("webpage", "default"));
        assertEquals(ProductSearchActivity.class.getName(), screenOf("storefront", "product"));
        assertEquals(HomePage.class.getName(), screenOf("coupon", "deal"));
    }

    @Test
    public void tapCopiesThePushKeysUnderTheNamesTheScreensRead() throws Exception {
        Intent started = tap("message", "Fresh fruit", "app_mode", "Groceries", "page-type", "listing",
                "object-type", "product", "city", "Pune", "locality", "Baner", "query", "mango", "id", "42",
                "url", "https://shop.example/fruit");

        assertEquals(SearchResultsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("product", started.getStringExtra("target Type"));
        assertEquals("Pune", started.getStringExtra("location_city"));
        assertEquals("Baner", started.getStringExtra("location_area"));
        assertEquals("mango", started.getStringExtra("searchFor"));
        assertEquals("42", started.getStringExtra("id"));
        assertEquals("https://shop.example/fruit", started.getStringExtra("web_url"));
        assertEquals("Fresh fruit", started.getStringExtra("notification message"));
        assertEquals("Notification:Fresh fruit", started.getStringExtra("source for page launch"));
        // Masking keeps only these three bits, so all three must be set while any other flags are
        // tolerated; for example NEW_TASK | CLEAR_TOP alone would leave the masked value unequal
        // to flags.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, started.getFlags() & flags);
        assertFalse(started.hasExtra("ERROR HANDLING IN NOTIFICAITON"));
        // The push's app_mode text Groceries switches the application to MODE_GROCERY as a side
        // effect of the tap.
        assertEquals(AskMe.MODE_GROCERY, AskMe.getInstance().getAppMode());

        // launch, then click: each to MoEngage and to Google Analytics
        List<MoEHelper.Event> events = MoEHelper.getInstance(AskMe.getInstance()).getEvents();
        // Reading from the end of the shared event list skips whatever earlier pushes recorded;
        // the launch event comes second to last and the click event last.
        MoEHelper.Event launch = events.get(events.size() - 2), click = events.get(events.size() - 1);
        assertEquals("V3 App Launch", launch.name);
        assertEquals("Groceries", launch.attributes.get("App Mode"));
        assertEquals("V3 Notification Clicked", click.name);
        assertEquals("Fresh fruit", click.attributes.get("Last Notification Clicked Message"));
        List<Map<String, String>> hits = EasyTracker.getInstance(AskMe.getInstance()).getHits();
        // &ea is the event action parameter of a Google Analytics hit, so the tracker received the
        // same two event names in the same order.
        assertEquals("V3 App Launch", hits.get(hits.size() - 2).get("&ea"));
        assertEquals("V3 Notification Clicked", hits.get(hits.size() - 1).get("&ea"));
    }

    @Test
    public void unknownPageTypeFallsBackToHomeAndAnUnknownModeIsBazaar() throws Exception {
        // No city key is sent, which is why location_city must come out absent.
        Intent started = tap("message", "Hello", "app_mode", "Festive", "page-type", "poll");

        assertEquals(HomePage.class.getName(), started.getComponent().getClassName());
        // An unrecognised page type such as poll opens HomePage with this error extra set to true.
        // An app_mode outside the known names, such as Festive, leaves the app in MODE_BAZAAR.
        assertTrue(started.getBooleanExtra("ERROR HANDLING IN NOTIFICAITON", false));
        assertNull(started.getStringExtra("location_city"));
        assertEquals(AskMe.MODE_BAZAAR, AskMe.getInstance().getAppMode());
    }

    @Test
    public void otherBroadcastsAreIgnored() {
        // onReceive is called directly and synchronously, with a push-shaped extras bundle but an
        // action other than the notification action, so there is nothing to wait for before the
        // check.
        new NotificationActionReceiver().onReceive(AskMe.getInstance(),
                new Intent("com.TelraLin.OTHER").putExtras(data("page-type", "webpage")));

        assertNull(shadowOf(AskMe.getInstance()).getNextStartedActivity());
    }
}
