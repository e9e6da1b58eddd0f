// Stand-in for the MoEngage SDK's TrackEventTask (com.moe.pushlibrary.internal), which cannot be had: stores the event with the SDK's event tracker.
package com.moe.pushlibrary.internal;

import android.content.Context;

import com.moe.pushlibrary.models.Event;

public class TrackEventTask extends MoETask<Event, Void> {

    public TrackEventTask(MoEService service) {
        super(service);
    }

    @Override
    public Void execute(Event event, Context context) {
        super.execute(event, context);
        EventTracker.getInstance(context).track(event, context);
        return null;
    }
}
