// Stand-in for MobileAppTracker's (MAT SDK 2.x) MATResponse callback, which is not served.
package com.mobileapptracker;

import org.json.JSONObject;

public interface MATResponse {

    void didSucceedWithData(JSONObject data);
}
