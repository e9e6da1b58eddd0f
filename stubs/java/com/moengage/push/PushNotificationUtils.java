// Stand-in for the MoEngage SDK's push notification utilities (com.moengage.push), which cannot be
// had: tells MoEngage pushes apart and keeps the clicked payloads in memory, sending nothing.
package com.moengage.push;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PushNotificationUtils {

    private static final List<Bundle> clickedPayloads = new ArrayList<Bundle>();

    /** A push is MoEngage's when its "push_from" is "moengage". */
    public static boolean isFromMoEngagePlatform(Bundle data) {
        return "moengage".equals(data.getString("push_from"));
    }

    public static Bundle getPayload(Bundle bundle) {
        return new Bundle(bundle);
    }

    public static void handleNotificationClick(Activity activity, Bundle payload) {
        clickedPayloads.add(payload);
    }

    /** The payloads of the clicked notifications, oldest first. */
    public static List<Bundle> getClickedPayloads() {
        return clickedPayloads;
    }
}
