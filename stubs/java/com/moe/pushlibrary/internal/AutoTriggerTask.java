// Stand-in for the MoEngage SDK's AutoTriggerTask (com.moe.pushlibrary.internal), which cannot be had: keeps the events in memory and finds no in-app to show.
package com.moe.pushlibrary.internal;

import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.models.InAppMessage;

public class AutoTriggerTask extends MoETask<Event, InAppMessage> {

    public AutoTriggerTask(MoEService service) {
        super(service);
    }
}
