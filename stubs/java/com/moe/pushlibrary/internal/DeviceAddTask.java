// Stand-in for the MoEngage SDK's DeviceAddTask (com.moe.pushlibrary.internal), which cannot be had: keeps its runs in memory and registers nothing.
package com.moe.pushlibrary.internal;

public class DeviceAddTask extends MoETask<Void, Boolean> {

    public DeviceAddTask(MoEService service) {
        super(service);
    }
}
