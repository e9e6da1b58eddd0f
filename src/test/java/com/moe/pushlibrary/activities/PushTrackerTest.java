/*
 * Robolectric tests of PushTracker, each built from an intent carrying a MoEngage-style payload as
 * extras. The results are read back from the MoEHelper, PushHandler and ActionMapper singletons. A
 * payload with a web URL is recorded and opened as a VIEW intent, and the finished count rises by
 * one. An action tag with a JSON payload runs the action instead and starts no activity. An action
 * tag without a payload adds no action. In each case the tracker finishes. Because the singletons
 * keep their contents, the tests compare against counts read beforehand or against the last
 * entries.
 */
package com.moe.pushlibrary.activities;

import android.content.Intent;
import android.os.Bundle;

import com.TelraLin.AskMe;
import com.moe.pushlibrary.MoEHelper;
import com.moengage.ActionMapper;
import com.moengage.push.PushHandler;
import com.moengage.push.PushHandlerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taps on the SDK's notifications, sent as its PendingIntent sends them: PushTracker with the payload. */
@RunWith(RobolectricTestRunner.class)
public class PushTrackerTest {

    private static PushTracker tap(Bundle payload) {
        // The payload travels as the intent's extras, as the notification's PendingIntent would
        // carry it.
        Intent intent = new Intent(AskMe.getInstance(), PushTracker.class).putExtras(payload);
        // setup() runs onCreate, where the tracker handles the payload.
        return Robolectric.buildActivity(PushTracker.class, intent).setup().get();
    }

    private static PushHandler handler() {
        return PushHandlerFactory.getInstance(AskMe.getInstance()).getPushHandler();
    }

    @Test
    public void sdkTapIsRecordedAndRedirectsToItsWebUrl() {
        MoEHelper helper = MoEHelper.getInstance(AskMe.getInstance());
        // The count is read first because the singleton keeps counts from earlier taps.
        int finishedBefore = helper.getPushTrackerFinishedCount();
        Bundle payload = new Bundle();
        // push_from "moengage" is set on every payload here.
        payload.putString("push_from", "moengage");
        payload.putString("gcm_alert", "New deals");
        payload.putString("gcm_webUrl", "https://shop.example/deals");

        PushTracker tracker = tap(payload);

        assertTrue(helper.isPushTracked());
        // The tap's data is the last entry the handler saved.
        assertEquals("New deals", handler().getSavedData().get(handler().getSavedData().size() - 1).getString("gcm_alert"));
        List<Intent> clicks = handler().getClicks();
        assertEquals("https://shop.example/deals", clicks.get(clicks.size() - 1).getStringExtra("gcm_webUrl"));
        Intent started = shadowOf(tracker).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://shop.example/deals", started.getDataString());
        // The web URL path reports the tracker as finished exactly once.
        assertEquals(finishedBefore + 1, helper.getPushTrackerFinishedCount());
        assertTrue(tracker.isFinishing());
    }

    @Test
    public void actionTagRunsTheActionInsteadOfRedirecting() {
        MoEHelper helper = MoEHelper.getInstance(AskMe.getInstance());
        int finishedBefore = helper.getPushTrackerFinishedCount();
        Bundle payload = new Bundle();
        payload.putString("push_from", "moengage");
        payload.putString("action_tag", "share");
        // The action payload is a JSON string, which the action holds parsed, so the test reads
        // its "text" field with optString.
        payload.putString("action_payload", "{\"text\":\"Look at this\"}");

        PushTracker tracker = tap(payload);

        List<ActionMapper.Action> actions = ActionMapper.getInstance().getActions();
        assertEquals("share", actions.get(actions.size() - 1).tag);
        assertEquals("Look at this", actions.get(actions.size() - 1).payload.optString("text"));
        // Running an action starts no activity.
        assertNull(shadowOf(tracker).getNextStartedActivity());
        // The action path leaves the finished count unchanged.
        assertEquals(finishedBefore, helper.getPushTrackerFinishedCount());
        assertTrue(tracker.isFinishing());
    }

    @Test
    public void actionTagWithoutPayloadDropsTheAction() {
        int actionsBefore = ActionMapper.getInstance().getActions().size();
        Bundle payload = new Bundle();
        payload.putString("push_from", "moengage");
        payload.putString("action_tag", "share");

        PushTracker tracker = tap(payload);

        // Without action_payload no action is added, yet the tracker still finishes.
        assertEquals(actionsBefore, ActionMapper.getInstance().getActions().size());
        assertNull(shadowOf(tracker).getNextStartedActivity());
        assertTrue(tracker.isFinishing());
    }
}
