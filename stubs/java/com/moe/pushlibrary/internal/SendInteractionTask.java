// Stand-in for the MoEngage SDK's SendInteractionTask (com.moe.pushlibrary.internal), which cannot be had: keeps its runs in memory and uploads nothing.
package com.moe.pushlibrary.internal;

public class SendInteractionTask extends MoETask<Void, Boolean> {

    public SendInteractionTask(MoEService service) {
        super(service);
    }
}
