// Stand-in for the MoEngage SDK's Event model (com.moe.pushlibrary.models), which cannot be had.
package com.moe.pushlibrary.models;

import org.json.JSONObject;

public class Event {

    public String eventName;
    public JSONObject attributes;

    public Event(String eventName, JSONObject attributes) {
        this.eventName = eventName;
        this.attributes = attributes;
    }
}
