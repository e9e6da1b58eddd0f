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

    private static int activityCount;
    private boolean pushTracked;
    private int pushTrackerFinishedCount;

    /** How many of the app's activities are started. */
    public static int getActivityCount() {
        return activityCount;
    }

    /** Marks that a push tap was tracked. */
    public void setPushTracked(boolean pushTracked) {
        this.pushTracked = pushTracked;
    }

    public boolean isPushTracked() {
        return pushTracked;
    }

    /** The push tracker is done: the real SDK uploads the interaction data now; this one only counts it. */
    public void onPushTrackerFinished() {
        pushTrackerFinishedCount++;
    }

    public int getPushTrackerFinishedCount() {
        return pushTrackerFinishedCount;
    }

    private final HashMap<String, String> userAttributes = new HashMap<String, String>();

    /** An event whose attributes come as JSON: kept like the map form, each value as text. */
    public void trackEvent(String eventName, org.json.JSONObject attributes) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (java.util.Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, attributes.optString(key));
        }
        trackEvent(eventName, map);
    }

    public void setUserAttribute(String name, String value) {
        userAttributes.put(name, value);
    }

    /** The user attributes set so far. */
    public HashMap<String, String> getUserAttributes() {
        return userAttributes;
    }
}
