// Stand-in for the MoEngage SDK's NotificationClickTask (com.moe.pushlibrary.internal), which cannot be had: keeps the clicked notification ids in memory and reports nothing.
package com.moe.pushlibrary.internal;

public class NotificationClickTask extends MoETask<Long, Void> {

    public NotificationClickTask(MoEService service) {
        super(service);
    }
}
