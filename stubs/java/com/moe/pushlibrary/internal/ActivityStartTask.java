// Stand-in for the MoEngage SDK's ActivityStartTask (com.moe.pushlibrary.internal), which cannot be had: records the activity start as an event.
package com.moe.pushlibrary.internal;

import android.content.Context;

public class ActivityStartTask extends MoETask<String, Void> {

    public ActivityStartTask(MoEService service) {
        super(service);
    }

    @Override
    public Void execute(String activityName, Context context) {
        super.execute(activityName, context);
        service.trackActivityState("EVENT_ACTION_ACTIVITY_START", activityName, context);
        return null;
    }
}
