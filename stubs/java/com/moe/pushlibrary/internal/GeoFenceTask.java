// Stand-in for the MoEngage SDK's GeoFenceTask (com.moe.pushlibrary.internal), which cannot be had: keeps the locations in memory and fetches no geofences.
package com.moe.pushlibrary.internal;

import com.moe.pushlibrary.models.GeoLocation;

public class GeoFenceTask extends MoETask<GeoLocation, Void> {

    public GeoFenceTask(MoEService service) {
        super(service);
    }
}
