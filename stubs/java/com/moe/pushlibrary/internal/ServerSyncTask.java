// Stand-in for the MoEngage SDK's ServerSyncTask (com.moe.pushlibrary.internal), which cannot be had: keeps its runs in memory, uploads nothing, and then lets the service accept the next sync.
package com.moe.pushlibrary.internal;

public class ServerSyncTask extends MoETask<Void, Void> {

    public ServerSyncTask(MoEService service) {
        super(service);
    }

    @Override
    public void onPostExecute(Void result) {
        service.resetState();
    }
}
