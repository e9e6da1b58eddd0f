/*
 * Receives successful MobileAppTracker responses and logs their JSON as a debug message.
 */
package com.example.askme;

import android.util.Log;

import com.mobileapptracker.MATResponse;

import org.json.JSONObject;

public class MyMATResponse implements MATResponse {

	  @Override
	  public void didSucceedWithData(JSONObject data) {
		Log.d("my tag here", data.toString());
	  }

	}
