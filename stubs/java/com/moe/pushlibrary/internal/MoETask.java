// Stand-in for the MoEngage SDK's unit of background work (com.moe.pushlibrary.internal), which
// cannot be had: a task keeps in memory each parameter it was run with and sends nothing.
package com.moe.pushlibrary.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class MoETask<P, R> {

    protected final MoEService service;
    private final List<P> handled = Collections.synchronizedList(new ArrayList<P>());

    protected MoETask(MoEService service) {
        this.service = service;
    }

    /** Runs off the main thread. */
    public R execute(P param, Context context) {
        handled.add(param);
        return null;
    }

    /** Runs on the main thread with execute's result. */
    public void onPostExecute(R result) {
    }

    /** The parameters this task ran with, oldest first. */
    public List<P> getHandled() {
        return handled;
    }
}
