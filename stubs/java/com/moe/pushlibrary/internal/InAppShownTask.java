// Stand-in for the MoEngage SDK's InAppShownTask (com.moe.pushlibrary.internal), which cannot be had: keeps the shown in-apps in memory and reports nothing.
package com.moe.pushlibrary.internal;

import com.moe.pushlibrary.models.InAppMessage;

public class InAppShownTask extends MoETask<InAppMessage, Void> {

    public InAppShownTask(MoEService service) {
        super(service);
    }
}
