/*
 * Robolectric tests of the SDK's background services. MoEService is bound through its binder and
 * sent Messages. The assertions show which task handles each message code, and each task records
 * the objects it handled. A sync request that arrives while a sync is running is dropped, and one
 * sent after it ends is accepted. A geofence hit delivered to GeofenceIntentService reaches the
 * GeofenceHandler. The tests wait by idling the main looper until the expected records appear.
 */
package com.moe.pushlibrary.internal;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.TelraLin.AskMe;
import com.moe.pushlibrary.GeofenceIntentService;
import com.moe.pushlibrary.models.Event;
import com.moengage.GeofenceHandler;
import com.moengage.GeofenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's background work: MoEService as a client binds and messages it; the geofence service. */
@RunWith(RobolectricTestRunner.class)
public class MoEServiceTest {

    /**
     * This loop allows at most 500 rounds; each round runs the queued main-looper work and then
     * sleeps 10 ms so other threads can progress.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static Messenger bind(MoEService service) {
        // The binder from onBind is wrapped in a Messenger, so send() delivers to the service as a
        // bound client would.
        return new Messenger(service.onBind(new Intent(AskMe.getInstance(), MoEService.class)));
    }

    @Test
    public void boundServiceRunsOneTaskPerMessage() throws Exception {
        final MoEService service = Robolectric.buildService(MoEService.class).create().get();
        Messenger messenger = bind(service);
        Event added = new Event("Added To Cart", new JSONObject().put("id", "p-7"));

        // The assertions pair code 3 with trackEventTask, 7 with activityStartTask, 9 with
        // notificationClickTask and 15 with uboxClickTask.
        messenger.send(Message.obtain(null, 3, added));
        messenger.send(Message.obtain(null, 7, "HomePage"));
        messenger.send(Message.obtain(null, 9, "42"));
        messenger.send(Message.obtain(null, 15, "campaign-1"));
        // Only the ubox and activity-start lists are awaited; the other lists are read directly
        // afterwards.
        await(() -> service.uboxClickTask.getHandled().size() == 1 && service.activityStartTask.getHandled().size() == 1);

        assertEquals(Arrays.asList(added), service.trackEventTask.getHandled());
        assertEquals(Arrays.asList("HomePage"), service.activityStartTask.getHandled());
        // The text "42" reaches the notification-click task as the long 42L.
        assertEquals(Arrays.asList(42L), service.notificationClickTask.getHandled());
        assertEquals(Arrays.asList("campaign-1"), service.uboxClickTask.getHandled());
        // No stop message was sent, so the stop task handled nothing.
        assertEquals(0, service.activityStopTask.getHandled().size());
        List<Event> stored = EventTracker.getInstance(AskMe.getInstance()).getEvents();
        assertTrue(stored.contains(added));
        // The activity start is stored as the newest event, named EVENT_ACTION_ACTIVITY_START,
        // with ACTIVITY_NAME set to "HomePage".
        Event start = stored.get(stored.size() - 1);
        assertEquals("EVENT_ACTION_ACTIVITY_START", start.eventName);
        assertEquals("HomePage", start.attributes.getString("ACTIVITY_NAME"));
    }

    @Test
    public void syncIsDroppedWhileOneRunsAndAcceptedOnceItEnds() throws Exception {
        final MoEService service = Robolectric.buildService(MoEService.class).create().get();
        Messenger messenger = bind(service);

        // Two sync requests are sent back to back; the second arrives while the first runs.
        messenger.send(Message.obtain(null, 5));
        messenger.send(Message.obtain(null, 5));
        await(() -> service.serverSyncTask.getHandled().size() == 1 && !service.serverSyncInProgress);
        // The extra wait and idle give a late second sync time to show up before the count is
        // checked.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, service.serverSyncTask.getHandled().size());
        // without location permission no geofences are fetched
        assertEquals(0, service.geoFenceTask.getHandled().size());

        // Once serverSyncInProgress is false, a new request is accepted and the count reaches 2.
        messenger.send(Message.obtain(null, 5));
        await(() -> service.serverSyncTask.getHandled().size() == 2 && !service.serverSyncInProgress);
    }

    @Test
    public void geofenceHitGoesToItsHandler() throws Exception {
        final GeofenceHandler handler = GeofenceManager.getInstance().getHandler(AskMe.getInstance());
        // The hit count is read first because the handler keeps hits from earlier runs.
        final int before = handler.getHits().size();
        Intent hit = new Intent(AskMe.getInstance(), GeofenceIntentService.class).putExtra("fence", "store-12");

        // The hit is delivered as a start command with flags 0 and startId 1.
        Robolectric.buildService(GeofenceIntentService.class, hit).create().startCommand(0, 1);
        await(() -> handler.getHits().size() == before + 1);

        // The new hit sits at index before, and its "fence" extra comes through unchanged.
        assertEquals("store-12", handler.getHits().get(before).getStringExtra("fence"));
    }
}
