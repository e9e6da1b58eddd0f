// Stand-in for the MoEngage SDK's push manager (com.moengage.push), which cannot be had: gives the
// one push handler.
package com.moengage.push;

import android.content.Context;

public class PushHandlerFactory {

    private static PushHandlerFactory instance;

    private final PushHandler pushHandler = new PushHandler();

    public static synchronized PushHandlerFactory getInstance(Context context) {
        if (instance == null) {
            instance = new PushHandlerFactory();
        }
        return instance;
    }

    public PushHandler getPushHandler() {
        return pushHandler;
    }
}
