/*
 * Shows a push message from Parse and then returns to MainActivity. onCreate records the app open,
 * reads the JSON in the com.parse.Data extra, and shows its alert text in a dialog under a fixed
 * title. Pressing OK, pressing back, or any failure while reading the payload all go through
 * goToSplash.
 */
package com.TelraLin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.example.askme.MainActivity;
import com.parse.ParseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotification extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_notification);
		ParseAnalytics.trackAppOpened(getIntent());
		
		Intent intent = getIntent();

        String jsonData = intent.getExtras().getString("com.parse.Data");

	        JSONObject data;
			try {
				data = new JSONObject(jsonData);
				
				// Missing keys leave empty strings, so the dialog can show an empty message.
				String title = "";
				String alert = "";
				if (data.has("title")) {
		            title = data.getString("title");
		        }
				if (data.has("alert")) {
					alert = data.getString("alert");
		        }
				
		        
		        new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_launcher)
				.setTitle("Findall")
				.setMessage(alert)
				.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int id) {
								goToSplash();
							}
						})
				.show();
				
			} catch (JSONException e) {
				goToSplash();
				
			} catch (Exception e) {
				goToSplash();
			}
	
	}
	
	@Override
	public void onBackPressed() {
		goToSplash();
	}
	
	/**
	 * Starts MainActivity and finishes this activity so it does not stay on the back stack.
	 */
	private void goToSplash(){
		Intent myIntent = new Intent(this, MainActivity.class);
	    startActivity(myIntent);
		finish();
		
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
