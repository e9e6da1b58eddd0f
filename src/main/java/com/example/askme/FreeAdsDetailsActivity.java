/*
 * Shows one free ad in two stages. onCreate first fills the title, description, price and tags
 * from the intent extras. It then fetches the full record by LISTINGID on a background AsyncTask,
 * and executePostConnection completes the page from that record. The progress dialog opened by
 * callDetailDataApi is dismissed on every outcome: an offline check, a reply that is not a JSON
 * array, or a completed parse. isActivityAlive, toggled in onStart and onStop, keeps the dialog
 * from being shown while the screen is stopped.
 */
package com.example.askme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.TelraLin.AskmeConstants;
import com.TelraLin.R;
import com.TelraLin.ResizableImageView;
import com.TelraLin.Utils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeAdsDetailsActivity extends Activity {
	private static final String TAG = "FreeAdsDetailsActivity";
	private ProgressDialog progressDialog;
	ResizableImageView freeImageView;
	TextView adTitle, daysOld, freead_category, ad_id, location, price,
			description_text, postedBy, tagname, contact_number,postedby_address, advertise_title;
	String listingId;
	/**
	 * Starts true because onCreate, which calls callDetailDataApi, runs before onStart.
	 */
	boolean isActivityAlive = true;
	@Override
	public void onStart() {
		super.onStart();
		isActivityAlive = true;
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		isActivityAlive = false;
		EasyTracker.getInstance(this).activityStop(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_free_ads_details);

		Bundle bundle = getIntent().getExtras();
		// Extras are read without null checks, so the caller must supply LISTINGID, PRICE, TITLE,
		// DESC, TAG1 and TAG2.
		listingId = bundle.getString("LISTINGID");

		tagname = (TextView) findViewById(R.id.tagname);
		adTitle = (TextView) findViewById(R.id.freead_title);
		contact_number = (TextView) findViewById(R.id.contact_text);
		description_text = (TextView) findViewById(R.id.description_text);
		postedBy = (TextView) findViewById(R.id.postedBy_text);
		daysOld = (TextView) findViewById(R.id.how_old);
		freeImageView = (ResizableImageView) findViewById(R.id.freead_advertise_image);
		ad_id = (TextView) findViewById(R.id.ad_id);
		freead_category = (TextView) findViewById(R.id.freead_category);
		postedby_address = (TextView) findViewById(R.id.postedby_address);
		advertise_title = (TextView) findViewById(R.id.advertise_title);
		advertise_title.setText(SearchResultsActivity.askmeLookfor.toUpperCase());
		
		
		price = (TextView) findViewById(R.id.price_text);
		// Example: "500" shows "₹500" at size 30, while "0" or " 0 " shows "Price Not Mentioned"
		// at size 12.
		if (!bundle.getString("PRICE").trim().equalsIgnoreCase("0")){
			price.setText("\u20b9"+bundle.getString("PRICE"));
			price.setTextSize(30);
		}else{
			price.setText("Price Not Mentioned");
			price.setTextSize(12);
		}
			
		adTitle.setText(bundle.getString("TITLE"));
		description_text.setText(bundle.getString("DESC"));

		// Example: TAG1 "sofa" and TAG2 "used" give "#sofa,used", and an empty TAG2 gives "#sofa";
		// when TAG1 is empty, the tag view is left unchanged even if TAG2 is set.
		if (bundle.getString("TAG1").length() > 0) {
			String tag = "#" + bundle.getString("TAG1");
			if (bundle.getString("TAG2").length() > 0) {
				tag = tag + ",";
				tag = tag + bundle.getString("TAG2");
			}

			tagname.setText(tag);
		}

		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		callDetailDataApi();

	}

	private void callDetailDataApi() {

		progressDialog = new ProgressDialog(FreeAdsDetailsActivity.this);
		progressDialog.setMessage("Loading ...");
		if(isActivityAlive){
			progressDialog.show();
		}
		// When offline, no request is made and closeThisScreen shows the error dialog instead.
		if (Utils.isOnline(getBaseContext())) {
			pingAPI();
		} else {
			closeThisScreen();
		}

	}

	private void pingAPI() {

		String URL = AskmeConstants.freead_details_url + listingId;
		System.out.println("URL:" + URL);
		new ConnectingServer(FreeAdsDetailsActivity.this).execute(URL);

	}

	/**
	 * Runs the blocking fetch off the main thread; context must be a FreeAdsDetailsActivity
	 * because onPostExecute casts it back.
	 */
	public class ConnectingServer extends AsyncTask<String, Void, String> {

		Context context;

		public ConnectingServer(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... urls) {

			String result = null;
			try {

				// Any exception leaves result null, which onPostExecute treats like a non-array
				// reply.
				result = AskmeConstants.getJSONFeedFromServer(urls[0]);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {

			Log.e(TAG, "result:" + result);

			// Only a reply that starts with "[" is parsed; anything else just closes the dialog
			// and leaves the extras-based content on screen.
			if (result != null && result.startsWith("[")) {

				((FreeAdsDetailsActivity) context).executePostConnection(result);

			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}

		}
	}

	/**
	 * Runs on the main thread from onPostExecute and reads only the first element of the array.
	 */
	public void executePostConnection(String result) {

		JSONArray resultarray = null;
		JSONObject object = new JSONObject();
		String str_images = "";

		try {

			resultarray = new JSONArray(result);
			// If the array cannot be parsed, object stays the empty JSONObject, so the next block
			// fails on its first getString and is only printed.
			object = resultarray.getJSONObject(0);
			adTitle.setText(object.getString("title"));
			ad_id.setText("AD ID: " + object.getString("ad_id"));
			daysOld.setText(object.getString("time_ago"));
			freead_category.setText(object.getString("cat_name"));
			if (object.has("images")) {
				JSONArray arr_images = object.getJSONArray("images");
				if (arr_images.length() != 0) {
					// Only the first image name is used; it is appended to freead_img_baserl
					// below.
					str_images = arr_images.getString(0);
				}
				System.out.println("str_images: " + str_images);

			}

		} catch (JSONException e) {

			e.printStackTrace();

		}
		
		// A separate try block, so a missing key above does not stop the contact fields from being
		// filled.
		try {
			description_text.setText(object.getString("description"));
			contact_number.setText(object.getString("contact_no"));
			postedBy.setText(object.getString("posted_by"));
			postedby_address.setText(object.getString("locality")+", "+object.getString("city"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		try {
			if(object.optJSONArray("tag")!=null){
				JSONArray tagArray = object.getJSONArray("tag");
				for(int i=0;i<tagArray.length();i++){
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
			// With no image name, the image view keeps whatever the layout gives it.
			if (!TextUtils.isEmpty(str_images)) {
				System.out.println("img url: "+AskmeConstants.freead_img_baserl
						+ str_images);
				Picasso.with(getApplicationContext())
						.load(AskmeConstants.freead_img_baserl
								+ str_images)
						.placeholder(
								R.drawable.placehloder_small).fit()
						.into(freeImageView);
		}

		// Elapsed time is this end minus the start stored by the listing screen when the item was
		// tapped.
		AskmeConstants.GA_results_detail_load_time_end = System
				.currentTimeMillis();

		Tracker easyTracker = EasyTracker.getInstance(this);

		// report how long the detail page took to load
		easyTracker.send(MapBuilder.createTiming(
				AskmeConstants.EVENT_NAME_RESULT_DETAIL,
				AskmeConstants.GA_results_detail_load_time_end
						- AskmeConstants.GA_results_detail_load_time_start, "",
				null).build());
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Shows a blocking alert whose only button leaves the screen through onBackPressed.
	 */
	void closeThisScreen() {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		new AlertDialog.Builder(FreeAdsDetailsActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(AskmeConstants.networkErrorMessage)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						onBackPressed();
					}

				}).show();

	}

}
