// Stand-in for the MoEngage SDK's geofence handler (com.moengage), which cannot be had: keeps the
// geofence hits it is handed in memory and reports nothing.
package com.moengage;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofenceHandler {

    private final List<Intent> hits = new ArrayList<Intent>();

    public void handleIntent(Context context, Intent intent) {
        hits.add(intent);
    }

    /** The geofence hits handed over, oldest first. */
    public List<Intent> getHits() {
        return hits;
    }
}
