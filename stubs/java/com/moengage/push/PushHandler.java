// Stand-in for the MoEngage SDK's push handler (com.moengage.push), which cannot be had: keeps the
// pushes, saved notification data and clicks it is handed in memory, sends nothing, and redirects
// a tap as its payload says (gcm_webUrl, else gcm_activityName, else the app's launch screen).
package com.moengage.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PushHandler {

    private final List<Bundle> payloads = new ArrayList<Bundle>();
    private final List<Bundle> savedData = new ArrayList<Bundle>();
    private final List<Intent> clicks = new ArrayList<Intent>();

    public void handlePushPayload(Context context, Bundle data) {
        payloads.add(data);
    }

    public void saveNotificationData(Context context, Bundle data) {
        savedData.add(data);
    }

    public void handleNotification(Context context, Intent intent) {
        clicks.add(intent);
    }

    public void handleRedirection(Activity activity, Bundle data) {
        Intent intent;
        if (data.getString("gcm_webUrl") != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("gcm_webUrl")));
        } else if (data.getString("gcm_activityName") != null) {
            intent = new Intent().setClassName(activity, data.getString("gcm_activityName"));
        } else {
            intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        }
        if (intent != null) {
            intent.putExtras(data);
            activity.startActivity(intent);
        }
    }

    /** The pushes handed over, oldest first. */
    public List<Bundle> getPayloads() {
        return payloads;
    }

    /** The notification data saved on taps, oldest first. */
    public List<Bundle> getSavedData() {
        return savedData;
    }

    /** The tap intents recorded as clicks, oldest first. */
    public List<Intent> getClicks() {
        return clicks;
    }
}
