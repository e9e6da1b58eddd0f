/*
 * Activity that, when its intent carries extras from a push notification, marks the push as
 * tracked and hands the bundle to the push handler to save and handle. It reports the click with
 * the bundle's payload. It then either runs the bundle's action tag through ActionMapper or lets
 * the push handler redirect, and finishes itself.
 */
package com.moe.pushlibrary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.utils.PushUtils;
import com.moengage.ActionMapper;
import com.moengage.push.PushHandler;
import com.moengage.push.PushHandlerFactory;
import com.moengage.push.PushNotificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTracker extends FragmentActivity {

    private static final boolean debug = PushUtils.isDebugEnabled();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (debug) {
            Log.d(MoEHelper.TAG, "PushTracker:Reached --------------");
        }
        Intent intent = getIntent();
        // All the work needs extras: with no intent or no extras, nothing below runs and finish is
        // not called.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // Only an intent with a gcm_webUrl extra counts as open-tracked, and only then is
            // onPushTrackerFinished called after the action or redirection.
            boolean isOpenTracked = false;
            if (intent.hasExtra("gcm_webUrl")) {
                isOpenTracked = true;
            }
            MoEHelper.getInstance(this).setPushTracked(true);
            PushHandler pushHandler = PushHandlerFactory.getInstance(getApplicationContext()).getPushHandler();
            // saveNotificationData takes the extras bundle, while handleNotification takes the
            // whole intent from getIntent().
            pushHandler.saveNotificationData(getApplicationContext(), bundle);
            pushHandler.handleNotification(getApplicationContext(), getIntent());
            PushNotificationUtils.handleNotificationClick(this, PushNotificationUtils.getPayload(bundle));
            // An action tag replaces the default redirection; a payload that is missing or fails to
            // parse drops the action, and the activity still finishes without redirecting.
            if (bundle.containsKey("action_tag")) {
                if (debug)
                    Log.d(MoEHelper.TAG, "PushTracker: Redirecting to ActionMappper");
                String actionTag = bundle.getString("action_tag");
                String actionPayload = bundle.getString("action_payload", "");
                try {
                    JSONObject payload = new JSONObject(actionPayload);
                    ActionMapper.getInstance().performAction(this, actionTag, payload, null, null);
                } catch (JSONException e) {
                    if (debug) {
                        Log.e(MoEHelper.TAG, "PushTracker: error converting string to JSON," + e.getMessage());
                    }
                }
            } else {
                // Redirection goes through the push handler only when the bundle has no
                // action_tag, so the two paths never both run.
                pushHandler.handleRedirection(this, bundle);
            }
            if (isOpenTracked) {
                MoEHelper.getInstance(getApplicationContext()).onPushTrackerFinished();
            }
            // Reached after either branch, including when the action payload failed to parse.
            finish();
            if (debug) {
                Log.d(MoEHelper.TAG, "PushTracker:Completed --------------");
            }
        }
    }
}
