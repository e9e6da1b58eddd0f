/*
 * Bound Android service that takes work as Messages through a Messenger and runs each kind of work
 * as a TaskRunner over one of its task objects, chosen by the message's what code. Clients bind to
 * get the Messenger's binder, and MessageHandler passes each message to handleTask, which reads
 * message.obj as the type that code expects. The instance flags serverSyncInProgress and
 * inAppCheckInProgress hold back repeated sync and in-app checks. Helper methods build JSON events
 * for EventTracker, including user attributes derived from the advertising ID.
 */
package com.moe.pushlibrary.internal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.utils.PushUtils;
import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.models.GeoLocation;
import com.moe.pushlibrary.models.InAppMessage;
import com.moengage.advertising.AdvertisingIdHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MoEService extends Service {

    /**
     * Read once when the class initializes, so later changes to the debug setting are not seen
     * here.
     */
    static boolean debug = PushUtils.isDebugEnabled();
    static int activityCount = 0;
    /**
     * Static, so shared by every instance; syncAdvertisingId sets it false at its start, and
     * resetState sets it back to true.
     */
    static boolean gaidSyncDone = true;
    private String currentActivityName = null;
    /**
     * serverSyncInProgress is set by code 5 and cleared here only by resetState;
     * inAppCheckInProgress is set by code 11, and resetState leaves it alone.
     */
    boolean serverSyncInProgress = false, inAppCheckInProgress = false;

    /**
     * onBind returns this Messenger's binder, so every bound client sends its messages to this one
     * handler.
     */
    final Messenger messenger = new Messenger(new MessageHandler(MoEService.this));

    /**
     * Each task object is created once per service and reused by every TaskRunner of its kind; its
     * first type argument matches the value that TaskRunner is given.
     */
    MoETask<Void, Void> serverSyncTask = new ServerSyncTask(MoEService.this);
    MoETask<Void, InAppMessage> inAppFetchTask = new InAppFetchTask(MoEService.this);
    MoETask<Void, InAppMessage> inAppCheckTask = new InAppCheckTask(MoEService.this);
    MoETask<Event, Void> trackEventTask = new TrackEventTask(MoEService.this);
    MoETask<String, Void> activityStartTask = new ActivityStartTask(MoEService.this);
    MoETask<String, Void> activityStopTask = new ActivityStopTask(MoEService.this);
    MoETask<Void, Boolean> sendInteractionTask = new SendInteractionTask(MoEService.this);
    MoETask<Long, Void> notificationClickTask = new NotificationClickTask(MoEService.this);
    MoETask<Void, Boolean> deviceAddTask = new DeviceAddTask(MoEService.this);
    MoETask<GeoLocation, Void> geoFenceTask = new GeoFenceTask(MoEService.this);
    MoETask<String, Void> uboxClickTask = new UboxClickTask(MoEService.this);
    MoETask<Event, InAppMessage> autoTriggerTask = new AutoTriggerTask(MoEService.this);
    MoETask<InAppMessage, Void> inAppShownTask = new InAppShownTask(MoEService.this);
    MoETask<InAppMessage, Void> inAppClickTask = new InAppClickTask(MoEService.this);
    MoETask<String, InAppMessage> linkedInAppTask = new LinkedInAppTask(MoEService.this);
    MoETask<InAppMessage, InAppMessage> orientationInAppTask = new OrientationInAppTask(MoEService.this);

    @Override
    public IBinder onBind(Intent intent) {
        if (debug) {
            Log.d(MoEHelper.TAG, "MoEService:bindService called with mCount=" + MoEHelper.getActivityCount());
        }
        // The same binder is returned on every bind.
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (debug) {
            Log.d(MoEHelper.TAG, "MoEService:Unbinding service");
        }
        // Returns the default Service result, which is false, so onRebind is not requested.
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (debug) {
            Log.d(MoEHelper.TAG, "MoEService: service destroyed");
        }
        super.onDestroy();
    }

    /**
     * Perform the required action for the particular task
     */
    private void handleTask(Message message) {
        // message.obj is cast to the type each code expects, so a sender that puts the wrong type
        // in obj gets a ClassCastException thrown out of handleTask.
        switch (message.what) {
            case 3:
                Event event = (Event) message.obj;
                if (debug) {
                    Log.d(MoEHelper.TAG, "MoEService:TASK# track event: " + event.eventName);
                }
                new TaskRunner<Event, Void>(trackEventTask, event, getApplicationContext()).execute();
                break;

            case 6:
                Event autoTriggerEvent = (Event) message.obj;
                if (debug) {
                    Log.d(MoEHelper.TAG, "MoEService:TASK# autro trigger event: " + autoTriggerEvent.eventName);
                }
                new TaskRunner<Event, InAppMessage>(autoTriggerTask, autoTriggerEvent, getApplicationContext()).execute();
                break;

            case 5:
                // A second sync request while the flag is set is dropped, and the error is logged
                // even when debug is off.
                if (serverSyncInProgress) {
                    Log.e(MoEHelper.TAG, "MoEService:TASK# Server sync is already in progress");
                    break;
                }

                serverSyncInProgress = true;
                if (debug) {
                    Log.d(MoEHelper.TAG, "MoEService:TASK# sync in app messages event & get geo fences wifh required");
                }

                new TaskRunner<Void, Void>(serverSyncTask, null, getApplicationContext()).execute();

                // The geofence fetch joins the sync only with fine location permission, and gets a
                // null location, unlike code 12, which passes the one it was sent.
                if (PushUtils.hasPermission(getApplicationContext(),
                        "android.permission.ACCESS_FINE_LOCATION")) {
                    if (debug) {
                        Log.d(MoEHelper.TAG, "MoEService:TASK# has fine location permission ");
                    }
                    new TaskRunner<GeoLocation, Void>(geoFenceTask, null, getApplicationContext()).execute();
                } else {
                    if (debug) {
                        Log.d(MoEHelper.TAG, "MoEService: serversync -> no fine location permission");
                    }
                }
                break;

            case 2:
                if (debug) {
                    Log.d(MoEHelper.TAG, "MoEService:TASK# device ADD: " + message.what);
                }
                new TaskRunner<Void, Boolean>(deviceAddTask, null, getApplicationContext()).execute();
                break;

            case 12:
                if (debug) {
                    Log.d(MoEHelper.TAG, "MoEService:TASK# Get geo fences for the supplied geo location");
                }
                GeoLocation geoLocation = (GeoLocation) message.obj;
                new TaskRunner<GeoLocation, Void>(geoFenceTask, geoLocation, getApplicationContext()).execute();
                break;

            case 11:
                // Java binds && tighter than ||, so this reads arg1 == 1 || (!inAppCheckInProgress
                // && !serverSyncInProgress); for example arg1 = 0 with a sync running skips the
                // check, while arg1 = 1 forces it.
                if (message.arg1 == 1 || !inAppCheckInProgress && !serverSyncInProgress) {
                    inAppCheckInProgress = true;
                    if (debug) {
                        Log.d(MoEHelper.TAG, "MoEService:TASK# Checking in app messages to show");
                    }
                    // Each accepted request starts the fetch task and then the check task.
                    new TaskRunner<Void, InAppMessage>(inAppFetchTask, null, getApplicationContext()).execute();
                    new TaskRunner<Void, InAppMessage>(inAppCheckTask, null, getApplicationContext()).execute();
                }
                break;

            case 17:
                if (debug) {
                    Log.d(MoEHelper.TAG, "MoEService : TASK# Show in-app on orientation change");
                }
                InAppMessage inAppMessage = (InAppMessage) message.obj;
                new TaskRunner<InAppMessage, InAppMessage>(orientationInAppTask, inAppMessage, getApplicationContext()).execute();
                break;

            case 16:
                if (debug) {
                    Log.d(MoEHelper.TAG, "MoEService : TASK# Show Linked in-app");
                }
                String inAppId = (String) message.obj;
                new TaskRunner<String, InAppMessage>(linkedInAppTask, inAppId, getApplicationContext()).execute();
                break;

            case 4:
                InAppMessage shownInAppMessage = (InAppMessage) message.obj;
                if (debug) {
                    Log.d(MoEHelper.TAG, "MoEService:TASK# in app shown: " + shownInAppMessage.details.id);
                }
                new TaskRunner<InAppMessage, Void>(inAppShownTask, shownInAppMessage, getApplicationContext()).execute();
                break;

            case 14:
                if (debug) {
                    Log.d(MoEHelper.TAG, "MoEService:TASK# Inapp message clicked");
                }
                InAppMessage clickedInAppMessage = (InAppMessage) message.obj;
                new TaskRunner<InAppMessage, Void>(inAppClickTask, clickedInAppMessage, getApplicationContext()).execute();
                break;

            case 10:
                if (debug) {
                    Log.d(MoEHelper.TAG, "MoEService:TASK# Sending interaction data because the controller asked me to");
                }
                new TaskRunner<Void, Boolean>(sendInteractionTask, null, getApplicationContext()).execute();
                break;

            case 15:
                if (debug) {
                    Log.d(MoEHelper.TAG, "MoEService:TASK# Ubox item clicked");
                }
                String campaignId = (String) message.obj;
                new TaskRunner<String, Void>(uboxClickTask, campaignId, getApplicationContext()).execute();
                break;

            case 7:
                // The started activity's name is kept in currentActivityName before the start task
                // runs; resetState clears it.
                currentActivityName = (String) message.obj;
                if (debug) {
                    Log.d(MoEHelper.TAG, "MoEService:TASK# performing task related to activity start mCount: " + MoEHelper.getActivityCount() + " mCurrentActivityName: " + currentActivityName);
                }
                new TaskRunner<String, Void>(activityStartTask, currentActivityName, getApplicationContext()).execute();
                break;

            case 8:
                String stoppedActivity = (String) message.obj;
                if (debug) {
                    Log.d(MoEHelper.TAG, "MoEService:TASK# activity stopped, mCount: " + MoEHelper.getActivityCount() + " stoppedActivity: " + stoppedActivity);
                }
                new TaskRunner<String, Void>(activityStopTask, stoppedActivity, getApplicationContext()).execute();
                break;

            case 9:
                if (debug) {
                    Log.d(MoEHelper.TAG, "MoEService:TASK# perfomring task related to notification clicked");
                }
                // obj must be a String holding a decimal long: "4021" becomes 4021L, while a
                // non-numeric string throws NumberFormatException out of handleTask.
                Long notificationId = Long.parseLong((String) message.obj);
                new TaskRunner<Long, Void>(notificationClickTask, notificationId, getApplicationContext()).execute();
                break;

            default:
                // Unknown codes are ignored, and logged even when debug is off.
                Log.d(MoEHelper.TAG, "Unknown messages");
                break;
        }
    }

    /**
     * Clears the activity name and the sync flag, and sets gaidSyncDone to true; as that field is
     * static, this affects every instance.
     */
    final void resetState() {
        currentActivityName = null;
        gaidSyncDone = true;
        serverSyncInProgress = false;
    }

    /**
     * Tracks the states related to activities
     */
    final void trackActivityState(String state, String activityName, Context context) {
        // The state string becomes the event name; for example state "X" with activityName "Main"
        // tracks Event("X", {"ACTIVITY_NAME":"Main"}), and a failed put is logged so that no event
        // is tracked.
        JSONObject data = new JSONObject();
        try {
            data.put("ACTIVITY_NAME", activityName);
            trackEvent(state, data, context);
        } catch (JSONException e) {
            Log.e(MoEHelper.TAG, "MoEService:trackActivityStates", e);
        }
    }

    /**
     * Tracks the given event
     *
     * @param actionName name of the action performed by user
     * @param data       data associated with the event
     */
    private void trackEvent(String actionName,
                            JSONObject data, Context context) {
        Event event = new Event(actionName, data);
        // Delivery is left to the EventTracker instance for the given context.
        EventTracker.getInstance(context).track(event, context);
    }

    /**
     * Adds User Attribute
     */
    private void setUserAttribute(String attributeName,
                                  String attributeValue, Context appContext) {
        // A user attribute is sent as an ordinary EVENT_ACTION_USER_ATTRIBUTE event whose data
        // holds the single name-value pair.
        JSONObject data = new JSONObject();
        try {
            data.put(attributeName, attributeValue);
            trackEvent("EVENT_ACTION_USER_ATTRIBUTE", data, appContext);
        } catch (JSONException e) {
            Log.e(MoEHelper.TAG, "MoEService:setUserAttribute", e);
        }
    }

    /**
     * 1. Fetch Google advertising ID 2. Fetch Ad tracking enabled
     * 3. Set/update user attribute for each one if the newly fetched value differs
     * from the stored one 4. Set gaidSyncDone to true when a value is unchanged or no info is available
     */
    private void syncAdvertisingId(Context context) {
        gaidSyncDone = false;
        AdvertisingIdHelper helper = AdvertisingIdHelper.getInstance();
        // An opted-out user returns here with gaidSyncDone left false.
        if (helper.isOptedOut()) {
            if (debug) {
                Log.e(MoEHelper.TAG, "Opted out of GAID Collection");
            }
            return;
        }

        String existingAdId = helper.getGaid(context);
        int existingIsLat = helper.getLatState(context);
        AdvertisingInfo advertisingInfo = AdvertisingInfoProvider.getAdvertisingInfo(context);
        // With no advertising info nothing is stored or sent, and the sync counts as done.
        if (advertisingInfo == null) {
            gaidSyncDone = true;
            return;
        }
        // A new ID is sent and saved only when it is non-empty and differs from the stored one;
        // stored "a" with fetched "b" sends "b", while an empty fetched ID sends nothing.
        if (!TextUtils.isEmpty(advertisingInfo.getGaid())
                && (existingAdId.equals("")
                || !advertisingInfo.getGaid().equals(existingAdId))) {
            String newAdId = advertisingInfo.getGaid();
            setUserAttribute("MOE_GAID", newAdId, context);
            helper.saveGaid(context, newAdId);
        } else {
            gaidSyncDone = true;
        }

        // The limit-ad-tracking state is compared as an int and sent as its string, so a change
        // from 0 to 1 sends "1" and saves 1.
        if (advertisingInfo.getLat() != existingIsLat) {
            String lat = Integer.toString(advertisingInfo.getLat());
            setUserAttribute("MOE_ISLAT", lat, context);
            helper.saveLatState(context, advertisingInfo.getLat());
        } else {
            // gaidSyncDone ends true when either value is unchanged: a changed ID with the same
            // state ends true, and only both changing leaves it false.
            gaidSyncDone = true;
        }
    }

    /**
     * Hands each Message sent to the messenger to handleTask, on the looper the service was
     * created on.
     */
    static class MessageHandler extends Handler {

        private final MoEService service;

        MessageHandler(MoEService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(Message message) {
            // Every message is handled one at a time on this handler's thread, so two handleTask
            // calls never overlap.
            service.handleTask(message);
        }
    }
}
