// Stand-in for the MoEngage SDK's UboxClickTask (com.moe.pushlibrary.internal), which cannot be had: keeps the clicked campaign ids in memory and reports nothing.
package com.moe.pushlibrary.internal;

public class UboxClickTask extends MoETask<String, Void> {

    public UboxClickTask(MoEService service) {
        super(service);
    }
}
