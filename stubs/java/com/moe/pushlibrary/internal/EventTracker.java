// Stand-in for the MoEngage SDK's internal event store (com.moe.pushlibrary.internal), which cannot
// be had: keeps the events it is handed in memory and uploads nothing.
package com.moe.pushlibrary.internal;

import android.content.Context;

import com.moe.pushlibrary.models.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventTracker {

    private static EventTracker instance;

    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void track(Event event, Context context) {
        events.add(event);
    }

    /** The events stored so far, oldest first. */
    public List<Event> getEvents() {
        return events;
    }
}
