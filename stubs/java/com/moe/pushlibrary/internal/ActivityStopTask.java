// Stand-in for the MoEngage SDK's ActivityStopTask (com.moe.pushlibrary.internal), which cannot be had: records the activity stop as an event.
package com.moe.pushlibrary.internal;

import android.content.Context;

public class ActivityStopTask extends MoETask<String, Void> {

    public ActivityStopTask(MoEService service) {
        super(service);
    }

    @Override
    public Void execute(String activityName, Context context) {
        super.execute(activityName, context);
        service.trackActivityState("EVENT_ACTION_ACTIVITY_STOP", activityName, context);
        return null;
    }
}
