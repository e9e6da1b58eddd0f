/*
 * Shows a searchable list of places to pick one for writing a review, in the user's current city.
 * onCreate reads the city, binds the views and requests suggestions (action code 402). Each text
 * change also requests suggestions, while the keyboard search action requests the full listing
 * (403). onResponse branches on the action code: 403 responses run through parsePlacesJson,
 * parseResultItems, parseItemGroup and parsePlaceItem into placeItems, and 402 responses run
 * through parseSuggestions into placeSuggestions. Each result set gets its own adapter and click
 * listener, and the listener reads the same list by row position. Picking a row builds a Places
 * object, logs analytics and opens PostReviewSingleActivity for a result.
 */
package com.TelraLin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.adapter.PlaceItemAdapter;
import com.TelraLin.adapter.PlaceSuggestionAdapter;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.common.util.Constants;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.PlaceSearchRequest;
import com.TelraLin.model.PlaceItem;
import com.TelraLin.model.PlaceSuggestion;
import com.TelraLin.model.Places;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostReviewListActivity extends BaseActivity implements ApiResponseListener {
	Context context;
	TextView headerText, locationNameText, noResultsText;
	ImageView backButton,locationIcon, searchIcon;
	EditText searchEditText;
	ListView placesList;
	PlaceItemAdapter placeItemAdapter;
	/**
	 * Filled only by parsePlaceItem while a 403 response is parsed, and cleared before each parse.
	 * PlaceItemClickListener indexes it by row position.
	 */
	ArrayList<PlaceItem> placeItems = new ArrayList<PlaceItem>();
	RelativeLayout progressBar;
	SharedPreferences cityPrefs;
	String city;
	/**
	 * Holds the most recent request. Each call to requestPlaces replaces it.
	 */
	ApiRequest reviewRequest;
	PlaceSuggestionAdapter placeSuggestionAdapter;
	/**
	 * Null until the first 402 response arrives, then replaced by each later one.
	 * SuggestionItemClickListener reads it by row position.
	 */
	ArrayList<PlaceSuggestion> placeSuggestions;
	/**
	 * Read only for "mobile_number" in the analytics sent by openSuggestion.
	 */
	private SharedPreferences loginPrefs;
	

	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_review);
		
		loginPrefs = getSharedPreferences("user_login_pref",
				Context.MODE_PRIVATE);
		
	
		context = this;
		cityPrefs = context.getSharedPreferences(
				"CurrentCityPrefData", Context.MODE_PRIVATE);
		// Falls back to "Delhi" when no city has been saved. This value is sent with every search.
		city = cityPrefs.getString("obtained_city",
				"Delhi");
		// Must run before setCityName and requestPlaces, because both use views that bindViews
		// looks up.
		bindViews();
		setCityName(city);
		// The first request asks for suggestions using the still empty search text.
		requestPlaces(402);
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * Reached from both the back key and the header back button. It hides the keyboard first. Both
	 * branches go back with the same slide animation, and only a launch without the "notification"
	 * extra also logs a "Review" navigation event.
	 */
	final void goBack() {
		AppUtils.hideKeyboard(searchEditText, PostReviewListActivity.this);
		boolean isNotification = getIntent().getBooleanExtra("notification", false);
		if (isNotification) {
			super.onBackPressed();
			overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
			trackNavigation("Review");
		}
	
	}
	
	
	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.ivBackBtn);
		// Each listener keeps a reference to this activity so it can call back into its methods.
		backButton.setOnClickListener(new  BackButtonListener(this));
		locationIcon = (ImageView) findViewById(R.id.ivLocationIcon);
		searchIcon = (ImageView) findViewById(R.id.ivSearchIcon);
		headerText = (TextView) findViewById(R.id.tvHeader);
		headerText.setText(getString(R.string.post_review_header));
		locationNameText = (TextView) findViewById(R.id.tvLocationName);
		noResultsText = (TextView) findViewById(R.id.tvNoResults);
		placesList = (ListView) findViewById(R.id.lvPlaces);
		progressBar = (RelativeLayout)findViewById(R.id.rlProgressBar);
		progressBar.setOnClickListener(new  ProgressBarClickListener(this));
		searchEditText = (EditText) findViewById(R.id.etSearchText);
		searchEditText.setOnEditorActionListener(new  SearchEditorActionListener(this));
		// Every edit, including each typed character, starts a new 402 request.
		searchEditText.addTextChangedListener(new  SearchTextWatcher(this));
	}
	
	
	/**
	 * Shows the progress overlay and builds a request for the given action code, with the tag
	 * "REVIEW_VOLLEY" and this activity as the listener. The current search text and city are then
	 * sent. The cast needs the factory to return a PlaceSearchRequest for this code, or a
	 * ClassCastException is thrown.
	 */
	private void requestPlaces(int actionCode) {
		progressBar.setVisibility(View.VISIBLE);
		String searchText = searchEditText.getText().toString();
	
		reviewRequest = ApiRequestFactory.create(context, actionCode, "REVIEW_VOLLEY", this);
		((PlaceSearchRequest)reviewRequest).search(searchText, city);
	}

	
	/**
	 * A null or blank name leaves the label as the layout set it.
	 */
	private void setCityName(String cityName) {
		if(cityName != null && cityName.trim().length() > 0) {
			locationNameText.setText(cityName);
		}
		
	}
	
	/**
	 * Expects an object with a "results" array and hands each element to parseResultItems, which
	 * appends to placeItems. A bad response or a missing "results" is logged and stops the loop,
	 * and items added before the failure stay.
	 */
	private void parsePlacesJson(String response) {
		JSONObject json = null;
		try {
			json = new JSONObject(response);
			JSONArray result = null;
			result = json.getJSONArray("results");
			int length = result.length();
			for(int i=0; i < length; i++) {
				JSONObject resultObject = result.getJSONObject(i);
				parseResultItems(resultObject);
			}
			
		} catch (JSONException e) {
			Crittercism.logHandledException((Throwable) e);
		}		
	}
		
	/**
	 * Results with a missing or null "items" add nothing. Errors here are only printed, not logged
	 * to Crittercism.
	 */
	private void parseResultItems(JSONObject resultObject) {
		try {
			if(!resultObject.isNull("items")) {
				JSONArray items = resultObject.getJSONArray("items");
				int itemsLength = items.length();
				if(itemsLength != 0) {
					for(int i=0; i < itemsLength; i++) {
						JSONObject itemGroup = items.getJSONObject(i);
						parseItemGroup(itemGroup);	
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Only groups whose type and template match the Constants listing values, ignoring case, add
	 * places. A group without "items", "type" or "template" throws and is logged, which skips just
	 * that group.
	 */
	private void parseItemGroup(JSONObject itemGroup) {
		try {
			JSONArray itemArray = itemGroup.getJSONArray("items");
			String type = itemGroup.getString("type");
			String template = itemGroup.getString("template");
			if(type.equalsIgnoreCase(Constants.LISTING_TYPE) && template.equalsIgnoreCase(Constants.LISTING_TEMPLATE)) {
				int itemsLength = itemArray.length();
				for(int i=0; i < itemsLength; i++) {
					JSONObject item = itemArray.getJSONObject(i);
					parsePlaceItem(item);
				}
			}
		} catch (JSONException e) {
			Crittercism.logHandledException((Throwable) e);
		}
	}
	
	/**
	 * Fields that are missing become null. The rating is the "rating" string when that key exists,
	 * else "0". For example, {"title":"A","latLong":{"lat":"28.6"}} gives latitude "28.6",
	 * longitude null, rating "0" and 0 total reviews.
	 */
	private void parsePlaceItem(JSONObject item) {
		try {
			String title = item.optString("title", null);
			String latitude = null;
			String longtitude = null;
			String  defaultRating = "0";
			String locality =  item.optString("area", null);
			if(item.optJSONObject("latLong") != null) {
				JSONObject localityDetailsobj =  item.optJSONObject("latLong");
				latitude = localityDetailsobj.optString("lat", null);
				longtitude =  localityDetailsobj.optString("lon", null);
			}
			String rating ;
			if(item.has("rating"))
				rating =  item.optString("rating", null);
			else
				rating =  defaultRating;
			String placeType = null;
			if(item.optJSONArray("l2Categories") != null) {
				JSONArray totalPlaceType =  item.optJSONArray("l2Categories");
				// Only the first category is kept. An empty array makes getString(0) throw, and
				// the item is then dropped.
				placeType = totalPlaceType.getString(0);
			 }
			String city = item.optString("city",null);
			String placePhone =  item.optString("phone",null);
			String storeId =  item.optString("id", null);
			String imagePath = item.optString("imageUrl", null);
			// The arguments must keep the order of the PlaceItem constructor.
			PlaceItem placeItem = new PlaceItem(title,locality,placeType,latitude,
					longtitude,city,rating,placePhone,imagePath,storeId);
			placeItem.setTotalUserReviews(item.optInt("totalUserReviews", 0));
			placeItems.add(placeItem);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Always returns a new list, which is empty for a null response or a response that fails to
	 * parse at the top. Each payload entry becomes one suggestion, with area, city and label taken
	 * from "display", each defaulting to an empty string. A failure partway through keeps the
	 * suggestions already added.
	 */
	private ArrayList<PlaceSuggestion> parseSuggestions(String responseString)
	{
		ArrayList<PlaceSuggestion> suggestionList = new ArrayList<PlaceSuggestion>();
		Log.d("PostReviewListActivity","response for default  search place in post review "+ responseString);
		if(responseString!=null)
		{
			JSONObject jsonobject;
			try {
				jsonobject = new JSONObject(responseString);
				JSONArray resultsJsonArray =  jsonobject.getJSONArray("results");
				int resultsLen = resultsJsonArray.length();

				for(int i=0;i<resultsLen;i++)
				{
					JSONArray payLoadJsonArray =resultsJsonArray.getJSONObject(i).getJSONArray("payload");
					int payLoadJsonArrayLen = payLoadJsonArray.length();
					for(int k=0;k<payLoadJsonArrayLen;k++)
					{
						PlaceSuggestion placeSuggestion = new PlaceSuggestion();
						JSONObject payLoadJsonObject = payLoadJsonArray.getJSONObject(k);
						JSONObject displayJsonObject = payLoadJsonObject.getJSONObject("display");
						placeSuggestion.setArea(displayJsonObject.optString("area"));
						placeSuggestion.setCity(displayJsonObject.optString("city"));
						placeSuggestion.setLabel(displayJsonObject.optString("label"));
						JSONArray categoryArrayJsonArray = displayJsonObject.optJSONArray("categories");
						if(categoryArrayJsonArray!=null)
						{
							int categoryJsonArrayLen = categoryArrayJsonArray.length();
							for(int j=0;j<categoryJsonArrayLen ;j++)
							{ 	
								placeSuggestion.setCategory(categoryArrayJsonArray.optString(0));
							}
						}

						JSONArray queriesArray =payLoadJsonObject.optJSONArray("queries") ;
						if(queriesArray!=null)
						{
							int queriesArrayLen = queriesArray.length();
							for(int j=0;j<queriesArrayLen;j++)
							{
								JSONObject queryObject= queriesArray.getJSONObject(j);
								// When several query objects carry an "id", the last one wins.
								if(queryObject.has("id"))
								{
									placeSuggestion.setId(queryObject.optString("id"));
								}

							}
						}
						suggestionList.add(placeSuggestion);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Crittercism.logHandledException((Throwable) e);
			}   


		}
		return suggestionList;
	}
	
	/**
	 * A null suggestion is ignored. Otherwise the suggestion's fields are copied into a Places
	 * object, which is passed serialized together with the current search text.
	 */
	private void openSuggestion(PlaceSuggestion suggestion) {
		if(suggestion != null) {
			Places postReviewListEntity = new Places();
			postReviewListEntity.setImageUrl(suggestion.getImageUrl());
			postReviewListEntity.setTitle(suggestion.getLabel());
			postReviewListEntity.setCategory(suggestion.getCategory());
			postReviewListEntity.setCity(suggestion.getCity());
			postReviewListEntity.setArea(suggestion.getArea());
			postReviewListEntity.setId(suggestion.getId());
			System.out.println("postReviewListEntity.getId(): " + postReviewListEntity.getId());

			Intent intent = new Intent(PostReviewListActivity.this, PostReviewSingleActivity.class);
			intent.putExtra("place_entity", (Serializable) postReviewListEntity);
			intent.putExtra("searchFor", searchEditText.getText().toString());
			String appMode = AppUtils.getAppMode();

			EventTracker.trackEvent("PostReviewListActivity", "V3 Write a Review", "Step 3 - Place Click",
					suggestion.getId());

			Log.d("PostReviewListActivity", "post review places id "+suggestion.getId());

			HashMap<String, String> attributes = new HashMap<String, String>();
			// Joins the id, the saved mobile number (empty when none is saved) and the app mode
			// with commas. For example, id "42", no saved number and mode "m" give "42,,m".
			attributes.put("Place click",
					suggestion.getId() + "," + loginPrefs.getString("mobile_number", "") + "," + appMode );
			attributes.put("App Mode", appMode);
			ParamEventLogger.logEvent("V3 Write a Review", attributes);
			AnalyticsTracker.track("V3 Write a Review", attributes,context);

			
			// The request code 305 is the one onActivityResult checks for.
			startActivityForResult(intent, 305);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	}
	
	/**
	 * Mirrors openSuggestion but starts from a PlaceItem. Here the event label joins the id and
	 * the app mode, while "Place click" carries only the id.
	 */
	private void openPlaceItem(PlaceItem placeItem) {
		if(placeItem != null) {
			Places postReviewListEntity = new Places();
			postReviewListEntity.setImageUrl(placeItem.getImageUrl());
			postReviewListEntity.setTitle(placeItem.getTitle());
			postReviewListEntity.setCategory(placeItem.getCategory());
			postReviewListEntity.setCity(placeItem.getCity());
			postReviewListEntity.setArea(placeItem.getArea());
			postReviewListEntity.setId(placeItem.getId());
			Log.d("PostReviewListActivity", "place id in list activity: " + placeItem.getId());
			Intent intent = new Intent(PostReviewListActivity.this, PostReviewSingleActivity.class);
			intent.putExtra("place_entity", (Serializable) postReviewListEntity);
			intent.putExtra("searchFor", searchEditText.getText().toString());
			String appMode = AppUtils.getAppMode();
			EventTracker.trackEvent("Write a Review", "V3 Write a Review", "Step 3 - Place Click", postReviewListEntity.getId() + "," + appMode);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("Place click", postReviewListEntity.getId());
			params.put("App Mode", appMode);
			ParamEventLogger.logEvent("V3 Write a Review", params);
			AnalyticsTracker.track("V3 Write a Review", params,context);

			
			startActivityForResult(intent, 305);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		}
	}
	
	/**
	 * Hides the overlay first. Since the overlay is then GONE, the check below always leaves the
	 * search field enabled. Action codes other than 402 and 403 do nothing more.
	 */
	@Override
	public void onResponse(String response, int actionCode) {
		placesList.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			searchEditText.setEnabled(false);
		} else {
			searchEditText.setEnabled(true);
		}
		// Rebuilds placeItems and a new adapter from this response. An empty result hides the list
		// and shows the no-results text.
		if(actionCode == 403) {
		if(placeItems != null)
			placeItems.clear();
		parsePlacesJson(response);
		if(placeItems != null && placeItems.size()>0) {
			placesList.setVisibility(View.VISIBLE);
			noResultsText.setVisibility(View.GONE);
		
			Log.d("PostReviewListActivity", "Places list size: " +placeItems.size());
			placeItemAdapter = new PlaceItemAdapter(context,
					android.R.layout.simple_spinner_item, placeItems);
			placesList.setAdapter(placeItemAdapter);
	
			// Replacing the click listener makes taps index placeItems instead of the suggestions.
			placesList.setOnItemClickListener(new PlaceItemClickListener(this));
		} else {
			placesList.setVisibility(View.GONE);
			noResultsText.setVisibility(View.VISIBLE);
			
		}
	}
		if(actionCode == 402)
		{
			if(placeSuggestions != null)
				placeSuggestions.clear();
			
			// On an empty result, the list keeps its current adapter while the no-results text is
			// shown.
			placeSuggestions = parseSuggestions(response);
			if(placeSuggestions != null && placeSuggestions.size() > 0) {
				placeSuggestionAdapter = new PlaceSuggestionAdapter(PostReviewListActivity.this,placeSuggestions);
				placesList.setAdapter(placeSuggestionAdapter);
				placesList.setOnItemClickListener(new SuggestionItemClickListener(this));
				noResultsText.setVisibility(View.GONE);
			}else
			{
				noResultsText.setVisibility(View.VISIBLE);
				
			}
				
				
				
		}
		
	}

	/**
	 * Hides the overlay, enables the search field, shows the error through AppUtils and logs it.
	 * Both lists are left as they were.
	 */
	@Override
	public void onError(VolleyError error) {

		progressBar.setVisibility(View.GONE);
		if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			searchEditText.setEnabled(false);
		} else {
			searchEditText.setEnabled(true);
		}

		AppUtils.handleNetworkError(error, PostReviewListActivity.this);

		Crittercism.logHandledException((Throwable) error);
	}




	/**
	 * When the review screen started with 305 returns 205, this screen closes too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 305
                && resultCode == 205) {
            finish();
        }
	}

	/**
	 * Sends the label to both analytics loggers under "Navigation Click page type".
	 */
	private void trackNavigation(String label) {

		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("Navigation Click", label);
		ParamEventLogger.logEvent("Navigation Click page type", attributes);
		AnalyticsTracker.track("Navigation Click page type", attributes,
				PostReviewListActivity.this);
	}

	/**
	 * Routes the header button through goBack, so it behaves like the back key.
	 */
	static class BackButtonListener implements View.OnClickListener {
		private final PostReviewListActivity activity;

		BackButtonListener(PostReviewListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.goBack();
		}
	}

	/** Takes the taps on the progress overlay, so the list below does not get them. */
	static class ProgressBarClickListener implements View.OnClickListener {

		ProgressBarClickListener(PostReviewListActivity activity) {
		}

		@Override
		public void onClick(View v) {
		}
	}

	/** The keyboard's search action searches the full listing (403). */
	static class SearchEditorActionListener implements TextView.OnEditorActionListener {
		private final PostReviewListActivity activity;

		SearchEditorActionListener(PostReviewListActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			AppUtils.hideKeyboard(v, activity);
			activity.requestPlaces(403);
			return true;
		}
	}

	/** Each change of the search text asks for suggestions (402). */
	static class SearchTextWatcher implements TextWatcher {
		private final PostReviewListActivity activity;

		SearchTextWatcher(PostReviewListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			activity.requestPlaces(402);
		}
	}

	/**
	 * Uses the position directly as an index into placeItems, so the adapter must show that list
	 * in the same order.
	 */
	static class PlaceItemClickListener implements AdapterView.OnItemClickListener {
		private final PostReviewListActivity activity;

		PlaceItemClickListener(PostReviewListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.openPlaceItem(activity.placeItems.get(position));
		}
	}

	/**
	 * Uses the position directly as an index into placeSuggestions, the list the suggestion
	 * adapter was built from.
	 */
	static class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
		private final PostReviewListActivity activity;

		SuggestionItemClickListener(PostReviewListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.openSuggestion(activity.placeSuggestions.get(position));
		}
	}
}
