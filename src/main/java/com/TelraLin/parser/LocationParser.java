/*
 * Builds LocationModel entries (pincode, city, state) from a reply's data array and never returns
 * null.
 */
package com.TelraLin.parser;

import com.TelraLin.model.LocationModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads a pincode lookup reply, {"status":"success","data":[{pincode, city, state}]}; any other
 * reply gives an empty list.
 */
public class LocationParser {

    public static ArrayList<LocationModel> parseLocations(String response) {
        ArrayList<LocationModel> locations = new ArrayList<>();
        try {
            // Only data is read and status is not checked; a missing or non-array data leaves the
            // list empty.
            JSONArray data = new JSONObject(response).optJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    locations.add(new LocationModel(item.optString("pincode"), item.optString("city"), item.optString("state")));
                }
            }
        } catch (JSONException ignored) {
        }
        return locations;
    }
}
