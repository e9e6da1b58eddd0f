// Stand-in for the MoEngage SDK's LinkedInAppTask (com.moe.pushlibrary.internal), which cannot be had: keeps the in-app ids in memory and finds no in-app to show.
package com.moe.pushlibrary.internal;

import com.moe.pushlibrary.models.InAppMessage;

public class LinkedInAppTask extends MoETask<String, InAppMessage> {

    public LinkedInAppTask(MoEService service) {
        super(service);
    }
}
