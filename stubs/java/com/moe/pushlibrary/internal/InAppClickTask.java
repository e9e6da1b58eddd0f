// Stand-in for the MoEngage SDK's InAppClickTask (com.moe.pushlibrary.internal), which cannot be had: keeps the clicked in-apps in memory and reports nothing.
package com.moe.pushlibrary.internal;

import com.moe.pushlibrary.models.InAppMessage;

public class InAppClickTask extends MoETask<InAppMessage, Void> {

    public InAppClickTask(MoEService service) {
        super(service);
    }
}
