// Stand-in for the MoEngage SDK's MoEHelper (com.moe.pushlibrary), which cannot be had: it keeps
// in memory the events it is handed and sends nothing.
package com.moe.pushlibrary;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoEHelper {

    public static final String TAG = "MoEHelper";

    private static MoEHelper instance;

    /** One tracked event: its name and attributes. */
    public static class Event {
        public final String name;
        public final HashMap<String, String> attributes;

        Event(String name, HashMap<String, String> attributes) {
            this.name = name;
            this.attributes = attributes;
        }
    }

    private final List<Event> events = new ArrayList<Event>();

    public static synchronized MoEHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MoEHelper();
        }
        return instance;
    }

    public void trackEvent(String eventName, HashMap<String, String> attributes) {
        events.add(new Event(eventName, new HashMap<String, String>(attributes)));
    }

    /** The events tracked so far, oldest first. */
    public List<Event> getEvents() {
        return events;
    }
}
