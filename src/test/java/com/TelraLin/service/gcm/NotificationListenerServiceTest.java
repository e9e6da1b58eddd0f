/*
 * Feeds push payloads to NotificationListenerService the way a GCM delivery does, then inspects
 * the results. These are the notifications recorded by Robolectric's NotificationManager shadow,
 * the broadcast PendingIntent each notification carries, the MoEngage event list and the SDK push
 * handler's payloads. The public data and deliver helpers are also what
 * NotificationActionReceiverTest uses to produce notifications it can tap.
 */
package com.TelraLin.service.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.receiver.NotificationActionReceiver;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.push.PushHandler;
import com.moengage.push.PushHandlerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes as GCM delivers them: the service's onMessageReceived with the message's data. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerServiceTest {

    /** A GCM data bundle from key/value pairs. */
    public static Bundle data(String... keyValues) {
        // Arguments are read as alternating key and value. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its later
        // value: data("a", "1", "a", "2") holds only a=2.
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        return data;
    }

    /** Delivers the push to the service; returns the notifications posted so far. */
    public static List<Notification> deliver(Bundle data) {
        // A fresh service is built and created on every call, so no service state carries from one
        // push to the next. Notifications are read from the application's NotificationManager,
        // which holds every post so far, earlier ones included.
        NotificationListenerService service = Robolectric.buildService(NotificationListenerService.class).create().get();
        service.onMessageReceived("sender-1", data);
        return notifications().getAllNotifications();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) AskMe.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static List<MoEHelper.Event> events() {
        return MoEHelper.getInstance(AskMe.getInstance()).getEvents();
    }

    @Test
    public void appPushIsShownAndItsTapBroadcastsToTheReceiver() {
        List<Notification> shown = deliver(data("message", "Shoes at half price", "title", "Sale",
                "app_mode", "Bazaar", "page-type", "detail", "object-type", "product", "id", "p-7"));

        // Exactly one notification is expected, so this relies on the notification manager
        // starting empty for this test.
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Shoes at half price", notification.extras.getString(Notification.EXTRA_TEXT));

        ShadowPendingIntent tap = shadowOf(notification.contentIntent);
        // The tap is a broadcast, not an activity start. Its saved intent names the receiver
        // explicitly and uses the action from the notification_action_intent string resource. It
        // carries the push keys plus the message copied under notification message.
        assertTrue(tap.isBroadcastIntent());
        Intent broadcast = tap.getSavedIntent();
        AskMe app = AskMe.getInstance();
        assertEquals(app.getString(R.string.notification_action_intent), broadcast.getAction());
        assertEquals(NotificationActionReceiver.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("Shoes at half price", broadcast.getStringExtra("notification message"));
        assertEquals("detail", broadcast.getStringExtra("page-type"));
        assertEquals("p-7", broadcast.getStringExtra("id"));

        MoEHelper.Event event = events().get(events().size() - 1);
        assertEquals("V3 - Notification Shown", event.name);
        assertEquals("Shoes at half price", event.attributes.get("Notification Shown Message"));
    }

    @Test
    public void appPushWithoutMessageIsNeitherShownNorRecorded() {
        // Counting before and after shows that the push added no event, whatever the list already
        // held.
        int eventsBefore = events().size();

        // A push with no message key posts nothing, even though it has a title and a page type.
        assertEquals(0, deliver(data("title", "Sale", "page-type", "webpage")).size());
        assertEquals(eventsBefore, events().size());
    }

    @Test
    public void sdkPushGoesToTheSdkHandlerOnly() {
        PushHandler handler = PushHandlerFactory.getInstance(AskMe.getInstance()).getPushHandler();
        // push_from set to moengage hands the whole bundle to the SDK's push handler instead of
        // the app's own notification path.
        Bundle push = data("push_from", "moengage", "gcm_alert", "New deals", "gcm_webUrl", "https://shop.example/deals");
        int eventsBefore = events().size();

        assertEquals(0, deliver(push).size());
        // assertSame checks identity: the handler received this very Bundle object, and the app
        // posted no notification and recorded no event of its own.
        assertSame(push, handler.getPayloads().get(handler.getPayloads().size() - 1));
        assertEquals(eventsBefore, events().size());
    }
}
