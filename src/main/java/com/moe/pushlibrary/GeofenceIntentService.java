/*
 * Runs each intent delivered to this IntentService through the geofence handler that
 * GeofenceManager returns for the application context, and does nothing when no handler is
 * returned.
 */
package com.moe.pushlibrary;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.moe.pushlibrary.utils.PushUtils;
import com.moengage.GeofenceHandler;
import com.moengage.GeofenceManager;

public class GeofenceIntentService extends IntentService {

    private static final boolean debug = PushUtils.isDebugEnabled();

    public GeofenceIntentService() {
        super("geo-fence-transitions-service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any Throwable from looking up or running the handler is caught here and only logged, and
        // then only when debug is on.
        try {
        	GeofenceHandler geofenceHandler = GeofenceManager.getInstance().getHandler(getApplicationContext());
			if (geofenceHandler != null){
				geofenceHandler.handleIntent(getApplicationContext(), intent);
			}
        } catch (Throwable e) {
            if (debug) {
                Log.e(MoEHelper.TAG, "Class definition not found");
            }
        }
    }
}
