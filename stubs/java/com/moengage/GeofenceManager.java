// Stand-in for the MoEngage SDK's geofence manager (com.moengage), which cannot be had: gives the
// one geofence handler.
package com.moengage;

import android.content.Context;

public class GeofenceManager {

    private static GeofenceManager instance;

    private final GeofenceHandler handler = new GeofenceHandler();

    public static synchronized GeofenceManager getInstance() {
        if (instance == null) {
            instance = new GeofenceManager();
        }
        return instance;
    }

    public GeofenceHandler getHandler(Context context) {
        return handler;
    }
}
