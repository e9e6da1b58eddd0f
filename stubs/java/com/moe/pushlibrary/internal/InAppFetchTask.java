// Stand-in for the MoEngage SDK's InAppFetchTask (com.moe.pushlibrary.internal), which cannot be had: keeps its runs in memory and fetches nothing.
package com.moe.pushlibrary.internal;

import com.moe.pushlibrary.models.InAppMessage;

public class InAppFetchTask extends MoETask<Void, InAppMessage> {

    public InAppFetchTask(MoEService service) {
        super(service);
    }
}
