// Stand-in for the MoEngage SDK's OrientationInAppTask (com.moe.pushlibrary.internal), which cannot be had: keeps the in-apps in memory and shows none again.
package com.moe.pushlibrary.internal;

import com.moe.pushlibrary.models.InAppMessage;

public class OrientationInAppTask extends MoETask<InAppMessage, InAppMessage> {

    public OrientationInAppTask(MoEService service) {
        super(service);
    }
}
