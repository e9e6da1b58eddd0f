/*
 * Loads the city list from the server once on create, lists the city names, and turns each tap
 * into a result. onResponse keeps the raw cities array, whose entries carry a name and areas,
 * because the post ad path later reads a city's areas from it. pickedCity is the shared state: it
 * is null while cities are shown and is set once post ad has chosen a city, after which the next
 * tap is read as an area.
 */
package com.TelraLin.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The city picker, started for result 302. Picking a city stores it as the user's city and returns
 * result 207 with "location_city". Post ad picks the ad's place instead: after the city it shows the
 * city's areas, stores nothing, and returns "location_city" and "location_area".
 */
public class UserLocationActivity extends BaseActivity implements ApiResponseListener {

    public static final int RESULT_LOCATION_SELECTED = 207;
    static final int CITY_LIST_REQUEST = 433;

    ListView locationList;
    TextView headerText;
    JSONArray cities = new JSONArray();
    String pickedCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_location);
        headerText = (TextView) findViewById(R.id.tvHeader);
        headerText.setText(R.string.select_city);
        locationList = (ListView) findViewById(R.id.lv_locations);
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onLocationPicked((String) parent.getItemAtPosition(position));
            }
        });
        findViewById(R.id.ivBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The list stays empty until the reply arrives, since cities starts as an empty array.
        ApiRequestFactory.create(this, CITY_LIST_REQUEST, "CITY_LIST_VOLLEY", this).execute();
    }

    /** Whether post ad opened the picker: it needs the area as well. */
    boolean isForPostAd() {
        // getCallingActivity is only non-null for a screen started for a result, so a plain start
        // never counts as post ad.
        ComponentName caller = getCallingActivity();
        return caller != null && caller.getClassName().equals(PostAdActivity.class.getName());
    }

    void onLocationPicked(String name) {
        // For post ad, tapping Pune sets pickedCity and shows Pune's areas; tapping Baner then
        // returns city Pune with area Baner.
        if (pickedCity != null) {
            returnLocation(pickedCity, name);
        } else if (isForPostAd()) {
            pickedCity = name;
            headerText.setText(name);
            showNames(areasOf(name));
        } else {
            // The city is saved and the stored area is cleared to empty, so an area kept from an
            // earlier city isn't paired with the new one.
            getSharedPreferences("CurrentCityPrefData", Context.MODE_PRIVATE).edit()
                    .putString("obtained_city", name).putString("obtained_area", "").apply();
            returnLocation(name, null);
        }
    }

    private void returnLocation(String city, String area) {
        Intent data = new Intent();
        data.putExtra("location_city", city);
        if (area != null) {
            data.putExtra("location_area", area);
        }
        // The result code is 207 in both paths; only the area extra differs.
        setResult(RESULT_LOCATION_SELECTED, data);
        closeActivity();
    }

    private ArrayList<String> areasOf(String city) {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < cities.length(); i++) {
            JSONObject item = cities.optJSONObject(i);
            // Names are compared exactly; a city with no areas array, or no matching city, yields
            // an empty list.
            if (city.equals(item.optString("name"))) {
                JSONArray areas = item.optJSONArray("areas");
                for (int j = 0; areas != null && j < areas.length(); j++) {
                    names.add(areas.optString(j));
                }
            }
        }
        return names;
    }

    private void showNames(ArrayList<String> names) {
        locationList.setAdapter(new ArrayAdapter<String>(this, R.layout.item_location, R.id.tv_location_name, names));
    }

    @Override
    public void onResponse(String response, int requestCode) {
        try {
            cities = new JSONObject(response).getJSONArray("cities");
        } catch (JSONException e) {
            AppUtils.showMessage(this, getString(R.string.cities_load_error));
            return;
        }
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < cities.length(); i++) {
            names.add(cities.optJSONObject(i).optString("name"));
        }
        showNames(names);
    }

    @Override
    public void onError(VolleyError error) {
        AppUtils.handleNetworkError(error, this);
    }

    /**
     * Backing out sets no result, so the caller receives the platform's cancelled result.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }
}
