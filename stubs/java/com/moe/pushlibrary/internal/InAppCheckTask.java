// Stand-in for the MoEngage SDK's InAppCheckTask (com.moe.pushlibrary.internal), which cannot be had: keeps its runs in memory, finds no in-app to show, and then lets the service accept the next check.
package com.moe.pushlibrary.internal;

import com.moe.pushlibrary.models.InAppMessage;

public class InAppCheckTask extends MoETask<Void, InAppMessage> {

    public InAppCheckTask(MoEService service) {
        super(service);
    }

    @Override
    public void onPostExecute(InAppMessage result) {
        service.inAppCheckInProgress = false;
    }
}
