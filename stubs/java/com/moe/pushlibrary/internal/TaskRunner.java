// Stand-in for the MoEngage SDK's task runner (com.moe.pushlibrary.internal), which cannot be had:
// runs one task with its parameter off the main thread and hands the result back on it.
package com.moe.pushlibrary.internal;

import android.content.Context;
import android.os.AsyncTask;

public class TaskRunner<P, R> extends AsyncTask<Void, Void, R> {

    private final MoETask<P, R> task;
    private final P param;
    private final Context context;

    public TaskRunner(MoETask<P, R> task, P param, Context context) {
        this.task = task;
        this.param = param;
        this.context = context;
    }

    @Override
    protected R doInBackground(Void... voids) {
        return task.execute(param, context);
    }

    @Override
    protected void onPostExecute(R result) {
        task.onPostExecute(result);
    }
}
