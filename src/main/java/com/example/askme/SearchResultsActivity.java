/*
 * Shows search results in a three-page pager (page 0 AskMe listings, 1 free ads, 2 deals), set up
 * from the launching intent's extras. prefreshList builds a GET URL from the city, query,
 * locality, category filter and page number, then queues a Volley request. The response handlers
 * append to the shared result lists, fill the filter lists once, and refresh adapters on the
 * fragments' static list views. A right-hand sliding menu holds a sectioned filter list, and
 * picking an entry resets paging and reloads. EndlessScrollListener advances currentPageNumber and
 * reloads near the list end until reachedLastpage is set, while AskMe and free-ads tab clicks
 * clear lists and filters before reloading.
 */
package com.example.askme;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TelraLin.AskMe;
import com.TelraLin.AskmeConstants;
import com.TelraLin.AskmeResultsParser;
import com.TelraLin.FreeadsResultsParser;
import com.TelraLin.GPSTracker;
import com.TelraLin.LeadManagementDialog;
import com.TelraLin.R;
import com.TelraLin.RequestManager;
import com.TelraLin.Utils;
import com.android.askme.adapters.AskmeResultsAdapter;
import com.android.askme.adapters.FragmentAdapter;
import com.android.askme.adapters.FreeAdsResultsAdapter;
import com.android.askme.adapters.MySingleAnimationAdapter;
import com.android.askme.adapters.NonSwipeableViewPager;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selnozo.headerlistview.CustomSectionAdapter;
import com.selnozo.headerlistview.HeaderListView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsActivity extends FragmentActivity implements View.OnClickListener, LeadManagementDialog.onLeadManagementSubmit {

	protected final String TAG = this.getClass().getSimpleName();
	/**
	 * Static, so these outlive the activity; onCreate overwrites them from the extras, and filter
	 * picks and tab clicks rewrite searchedArea.
	 */
	public static String searchedArea = "";
	public static String searchedCity = "";
	String askmeLookforLable;
	String freeadsLookforLable;
	TextView resultsHeader;
	TextView askmeFragLable;
	TextView freeadsFragLable;
	TextView dealsFragLable;
	/**
	 * Static query text, also upper-cased into the header, so it must be non-null whenever the
	 * header is set from it.
	 */
	public static String askmeLookfor;
	/**
	 * Section of the last filter pick: 0 for category, 1 for locality. onClick uses it to decide
	 * which filter list to refill.
	 */
	public static int sectionType = 0; 
	/**
	 * Reset to -1 in onCreate and on free-ads and deals tab clicks.
	 */
	public static int selected = -1;
	private SlidingMenu slidingMenu;
	/**
	 * Result lists grow across pages; only filter picks and tab clicks clear them.
	 */
	ArrayList<AskmeResultsAdapter.AskmeResult> askmeResultsList = new ArrayList<AskmeResultsAdapter.AskmeResult>();
	ArrayList<FreeAdsResultsAdapter.FreeAdResult> freeAdsResultsList = new ArrayList<FreeAdsResultsAdapter.FreeAdResult>();
	/**
	 * Filled only while empty, so the filters from the first response after a reset stay until the
	 * next tab click.
	 */
	ArrayList<FilterItem> locationFilterItems = new ArrayList<FilterItem>();
	ArrayList<FilterItem> categoryFilterItems = new ArrayList<FilterItem>();
	/**
	 * Set by a filter pick and cleared by tab clicks; prefreshList adds the category parameter
	 * only while it is true.
	 */
	boolean isFiltered;
	/**
	 * Category slug from the last category pick; a locality pick clears it.
	 */
	public String filter_keyword = ""; 
	ProgressDialog progressDialog;
	/**
	 * Page to request next: 1 after any reset, then advanced by EndlessScrollListener.
	 */
	int currentPageNumber = 1;
	HeaderListView headerListView;
	ListView filtrListView;
	/**
	 * Inner adapter of whichever result list was built last; the list view itself holds a
	 * MySingleAnimationAdapter wrapping it.
	 */
	private BaseAdapter listAdapter = null;
	/**
	 * Chooses both the endpoint in prefreshList and which result list a response fills.
	 */
	private boolean isAskmeShown = true;
	/**
	 * While true, EndlessScrollListener requests no further pages.
	 */
	public boolean reachedLastpage;
	Bundle bundle;
	/**
	 * Shown only when a page after the first is requested.
	 */
	View leadManagementForm;
	String call_by;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These statics survive from earlier instances, so they are reset before any handler reads
		// them.
		selected = -1;
		sectionType = 0;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_search_results);

		System.out.println("latitude: " + GPSTracker.latitude + ", longitude: " + GPSTracker.longitude);
		// The extras must be present and carry CALL_BY, because call_by.equalsIgnoreCase runs
		// below with no null check.
		bundle = getIntent().getExtras( );
		
		askmeLookfor = bundle.getString("LOOKINGFOR");
		searchedArea = bundle.getString("SEARCHEDAREA");
		searchedCity = bundle.getString("SEARCHEDCITY");
		isAskmeShown = bundle.getBoolean("isAskMeShown");
		call_by = bundle.getString("CALL_BY");

		// The field initializers already built these lists; onCreate replaces them with fresh
		// ones.
		askmeResultsList = new ArrayList<AskmeResultsAdapter.AskmeResult>();
		freeAdsResultsList = new ArrayList<FreeAdsResultsAdapter.FreeAdResult>();
		locationFilterItems = new ArrayList<FilterItem>();
		categoryFilterItems = new ArrayList<FilterItem>();
		

		resultsHeader = (TextView) findViewById(R.id.resultsHeader);
		
		leadManagementForm = findViewById(R.id.lead_management_form);
		leadManagementForm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLeadManagementForm();
			}
		});
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchResultsActivity.this.onBackPressed();
			}
		});
		// One dialog is reused for every page load and dismissed by each response or error
		// handler.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading ...");

		// Page indices used throughout: 0 AskMe, 1 free ads, 2 deals.
		mAdapter = new FragmentAdapter(getSupportFragmentManager());
		mPager = (NonSwipeableViewPager)findViewById(R.id.askme_freeads_pager);
		mPager.setAdapter(mAdapter);

		askmeFragLable = (TextView) findViewById(R.id.askme_frag_lable);

		askmeFragLable.setOnClickListener(this);
		freeadsFragLable = (TextView) findViewById(R.id.freeads_frag_lable);
		

		freeadsFragLable.setOnClickListener(this);
		dealsFragLable = (TextView) findViewById(R.id.deals_frag_lable);
		

		dealsFragLable.setOnClickListener(this);

		// configure the SlidingMenu
		slidingMenu = new SlidingMenu(this);
		// setLayerType exists only from API level 11, hence the version check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
			slidingMenu.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
		}
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.askme_search_results_filter);

		headerListView = (HeaderListView) findViewById(R.id.filter_listview);
		findViewById(R.id.searchResultsFilter).setOnClickListener(this);


		filtrListView = headerListView.getListView();
		// Three modes follow. "search" shows the tab strip and loads page 0 or 1. "all_ads" loads
		// the free-ads page. Any other value shows deals with the filter hidden and starts no load
		// here.
		if(call_by.equalsIgnoreCase("search")) {
			DealsListingFragment.isViewAll = false;
			resultsHeader.setText(askmeLookfor.toUpperCase());
			findViewById(R.id.viewall_deals_ads).setVisibility(View.GONE);
			findViewById(R.id.askme_freeads_tab).setVisibility(View.VISIBLE);
			if(isAskmeShown) {
				mPager.setCurrentItem(0, false);
			} 
			else {
				mPager.setCurrentItem(1, false);
			}
			prefreshList();
		} 
		else {
			DealsListingFragment.isViewAll = true;
			findViewById(R.id.askme_freeads_tab).setVisibility(View.GONE);
			findViewById(R.id.viewall_deals_ads).setVisibility(View.GONE);
			TextView viewall_title = (TextView) findViewById(R.id.viewall_title);
			if(call_by.equalsIgnoreCase("all_ads")) {
				resultsHeader.setText("ADS IN " + searchedCity.toUpperCase());
				viewall_title.setText("FREE ADS");
				mPager.setCurrentItem(1, false);
				// prefreshList picks the endpoint from isAskmeShown, which still holds the
				// isAskMeShown extra here.
				prefreshList();
			} 
			else {
				resultsHeader.setText("DEALS IN " + searchedCity.toUpperCase());
				slidingMenu.setSlidingEnabled(false);
				findViewById(R.id.searchResultsFilter).setVisibility(View.GONE);
				viewall_title.setText("DEALS");
				mPager.setCurrentItem(2, false);
			}
		}

		// Filter row positions count one header row per section. Example: numberOfRows(0)=3 makes
		// positions 1 to 3 categories 0 to 2, position 4 the locality header, and position 5
		// locality 5-1-3-1=0.
		filtrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				isFiltered = true;
				Log.i(TAG, "position selected: " + position);
				sectionType = -1;
				int selectedPos;
				if(position <= ((CustomSectionAdapter) filtrListView.getAdapter()).numberOfRows(0)) {
					Log.i(TAG, "we are in section 0");
					sectionType = 0;
					selectedPos = position - 1;

					// Restores the originally searched area, so a category pick drops any locality
					// picked before it.
					searchedArea = bundle.getString("SEARCHEDAREA");
					if(isAskmeShown) {
						filter_keyword = categoryFilterItems.get(position - 1).slug;
						Log.i(TAG, "selected value: " + categoryFilterItems.get(position - 1).value);
					} 
					else {
						filter_keyword = categoryFilterItems.get(position - 1).slug;
						Log.i(TAG, "selected value: " + categoryFilterItems.get(position - 1).value);
					}
					filter_MPTracking("category", filter_keyword);
				} 
				else {
					Log.i(TAG, "we are in section 1");
					// Picking a locality drops the category filter, so only one filter applies at
					// a time.
					filter_keyword = "";
					sectionType = 1;
					searchedArea = locationFilterItems.get(position - 1 - ((CustomSectionAdapter) filtrListView.getAdapter()).numberOfRows(0) - 1).value;
					selectedPos = position - 1 - ((CustomSectionAdapter) filtrListView.getAdapter()).numberOfRows(0) - 1;
					Log.i(TAG, "searchedArea value: " + searchedArea);
					filter_MPTracking("Locality", searchedArea);
				}
				((CustomSectionAdapter) filtrListView.getAdapter()).setSelected(selectedPos, sectionType);
				// A filter change restarts at page 1 with empty result lists, and paging again.
				currentPageNumber = 1;
				reachedLastpage = false;
				askmeResultsList.clear();
				freeAdsResultsList.clear();
				// Closes the sliding menu before the reload starts.
				slidingMenu.toggle();
				// Start time for the list-load timing that the response handler reports.
				AskmeConstants.GA_results_list_load_time_start = System.currentTimeMillis();
				prefreshList();
			}
		});
	}
	
	/**
	 * Opens the lead dialog with the current query. This activity is registered as its submit
	 * listener, and both callbacks only log.
	 */
	void openLeadManagementForm() {
		FragmentManager fm = getSupportFragmentManager();
		LeadManagementDialog leadManagementDialog = new LeadManagementDialog();
		Bundle bundle = new Bundle();
		bundle.putString("LOOKFOR", askmeLookfor);
		leadManagementDialog.setLeadManagementSubmit(this,this);
		leadManagementDialog.setArguments(bundle);
		leadManagementDialog.show(fm, "fragment_");
	}
	
	
	/**
	 * True between onStart and onStop, so a load started while stopped does not show the progress
	 * dialog.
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

	/**
	 * Sends a Mixpanel filter event. Every exception is printed and swallowed, so analytics
	 * failures never interrupt filtering.
	 */
	private void filter_MPTracking(String filter_type, String filter_value) {
		try{
			JSONObject props = new JSONObject();
			props.put("querystring", askmeLookfor);
			props.put("FilterType ", filter_type);
			props.put("FilterValue ", filter_value);
			SplashActivity.getMixPanelInstance().track("Search Filter Applied", props);	
		}catch(JSONException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example in search mode, city "New Delhi", query "pizza", area "Saket", page 1: base +
	 * "askme/city/new-delhi/q/" + removeSpecialChars("pizza") + "?locality=saket". Other modes
	 * append the bare city slug and "&"-prefixed parameters.
	 */
	private void prefreshList() {
		Log.i(TAG, "we are in prefreshList");
		String URL;
		StringBuilder urlStringBuilder;
		if(isAskmeShown) {
			urlStringBuilder = new StringBuilder(AskmeConstants.askme_baserl + "askme/");
		} 
		else {
			if(call_by.equalsIgnoreCase("search")) {
				urlStringBuilder = new StringBuilder(AskmeConstants.freeads_baserl);
			} 
			else {
				urlStringBuilder = new StringBuilder(AskmeConstants.viewall_freeads_baserl);
			}
		}
		if(call_by.equalsIgnoreCase("search") && !TextUtils.isEmpty(searchedCity)) {
			// Lower-cases the city and turns spaces into hyphens, so "New Delhi" becomes
			// "new-delhi".
			urlStringBuilder.append("city/" + (searchedCity.toLowerCase()).replaceAll(" ", "-") + "/");
		} 
		else {
			urlStringBuilder.append((searchedCity.toLowerCase()).replaceAll(" ", "-"));
		}
		if(call_by.equalsIgnoreCase("search") && !TextUtils.isEmpty(askmeLookfor)) {
			// The query segment ends in "?", so the first parameter after it in search mode has no
			// leading "&".
			urlStringBuilder.append("q/" + AskmeConstants.removeSpecialChars(askmeLookfor) + "?");
		}

		if(call_by.equalsIgnoreCase("search") && !TextUtils.isEmpty(searchedArea)) {
			urlStringBuilder.append("locality=" + (searchedArea.toLowerCase()).replaceAll(" ", "-"));
		} else if(!TextUtils.isEmpty(searchedArea)) {
			urlStringBuilder.append("&locality=" + ((searchedArea.toLowerCase()).replaceAll(" ", "-")));
		}
		// In search mode the category takes "&" only when a locality was appended before it; with
		// no locality it is the first parameter.
		if(isFiltered) {
			if(call_by.equalsIgnoreCase("search")) {
				if(!TextUtils.isEmpty(searchedArea)) {
					if(!TextUtils.isEmpty(filter_keyword)) {
						urlStringBuilder.append("&category=" + AskmeConstants.removeSpecialChars(filter_keyword));
					}
				} else if(!TextUtils.isEmpty(filter_keyword)) {
					urlStringBuilder.append("category=" + AskmeConstants.removeSpecialChars(filter_keyword));
				}
			} else {
				if(!TextUtils.isEmpty(filter_keyword)) {
					urlStringBuilder.append("&category=" + AskmeConstants.removeSpecialChars(filter_keyword));
				}
			}
		}


		//paging
		if(currentPageNumber > 1) {
			if(call_by.equalsIgnoreCase("search")) {
				if(TextUtils.isEmpty(searchedArea) && TextUtils.isEmpty(filter_keyword)) {
					urlStringBuilder.append("page=" + currentPageNumber);
				} else {
					urlStringBuilder.append("&page=" + currentPageNumber);
				}
			} else {
				urlStringBuilder.append("&page=" + currentPageNumber);
			}
			// The lead form is shown only once the user pages past the first results.
			leadManagementForm.setVisibility(View.VISIBLE);
		}
		else {
			leadManagementForm.setVisibility(View.GONE);
		}

		URL = urlStringBuilder.toString();
		Log.e(TAG, "URL====" + URL);


		if(isActivityAlive)
			progressDialog.show();
		// When offline, closeThisScreen shows the network error, and its OK button leaves the
		// screen instead of sending a request.
		if(isAskmeShown) {
			if(Utils.isOnline(getBaseContext()))
				refreshAskmeList(URL);
			else 
				closeThisScreen();
		} else {
			if(Utils.isOnline(getBaseContext()))
				refreshFreeAdsList(URL);
			else 
				closeThisScreen();
		}
	}

	/**
	 * Counts are the cumulative list sizes over every page loaded so far; the deals count comes
	 * from DealsListingFragment.mixpanel_list.
	 */
	private void resultdShown_MPTracking() {
		try{
			JSONObject props = new JSONObject();
			props.put("querystring", askmeLookfor);
			props.put("AskMeCount", askmeResultsList.size());
			props.put("FreeAdsCount", freeAdsResultsList.size());
			props.put("DealsCount", DealsListingFragment.mixpanel_list.size());
			SplashActivity.getMixPanelInstance().track("Results Shown", props);		
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses any running progress dialog first, so it does not stay over the alert; OK then
	 * goes back.
	 */
	void closeThisScreen() {
		if(progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(AskmeConstants.networkErrorMessage)
		.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				SearchResultsActivity.this.onBackPressed();      
			}
		}).show();
	}


	/**
	 * Queues the request on the shared RequestQueue. Volley delivers both callbacks on the main
	 * thread, which lets them touch views directly.
	 */
	private void refreshFreeAdsList(String URL) {
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, URL, null, 
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				executeOnpostconnection(response); 
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.e("Error: ", error.getMessage());
				error.printStackTrace();
				// Unlike the AskMe error path, this one leaves reachedLastpage unchanged, so
				// scrolling may request again.
				invalidateFreeadsList();
				if(progressDialog!=null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
		RequestManager.getRequestQueue().add(req);
	}

	/**
	 * Parses a free-ads page. The payload may sit under "categories" or be the response itself.
	 */
	public void executeOnpostconnection(JSONObject response) {
		FreeadsResultsParser freeadsResultsParser = new FreeadsResultsParser();
		JSONObject obj_categories = null;
		try {
			Log.e(TAG, "response:" + response.toString());
			if(response.has("categories")) {
				obj_categories = response.getJSONObject("categories");
			} else {
				obj_categories = response;
			}
			// Filter lists are filled only when empty, so later pages never duplicate them.
			if(obj_categories.has("filters")) {
				if(locationFilterItems.size() == 0)
					locationFilterItems.addAll(freeadsResultsParser.getCategoryItems(obj_categories.getJSONObject("filters").getJSONArray("locations")));
				if(categoryFilterItems.size() == 0)
					categoryFilterItems.addAll(freeadsResultsParser.getCategoryItems(obj_categories.getJSONObject("filters").getJSONArray("category")));

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			if(obj_categories.has("content")) {
				// Pages are appended, so positions in freeAdsResultsList keep matching list rows
				// across pages.
				freeAdsResultsList.addAll(freeadsResultsParser.getAdResults(obj_categories.getJSONArray("content")));
			} else {
				// A response without "content" means no more pages.
				reachedLastpage = true;
			}
			// Runs before the "content" check below: on page 1 it shows the no-results message,
			// and the check then reverses that when content exists. Swapping the two steps would
			// leave results hidden.
			invalidateFreeadsList();
			if(obj_categories.has("last_page")) 
				reachedLastpage = true;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(obj_categories.has("content")) {
			FreeAdsResultsFragment.noResultsFoundMsg.setVisibility(View.GONE);
			FreeAdsResultsFragment.freeadsListView.setVisibility(View.VISIBLE);
			// Each response attaches a fresh listener, which resets its counters; its first scroll
			// callback advances the page number.
			FreeAdsResultsFragment.freeadsListView.setOnScrollListener(new EndlessScrollListener());
		}

		AskmeConstants.GA_results_list_load_time_end = System.currentTimeMillis(); 
		Tracker easyTracker = EasyTracker.getInstance(this);
		// Reports the time elapsed since the last filter pick or tab click, again for every later
		// page.
		easyTracker.send(MapBuilder.createTiming(AskmeConstants.EVENT_NAME_RESULT_LIST, AskmeConstants.GA_results_list_load_time_end - AskmeConstants.GA_results_list_load_time_start, "", null).build());
		
		resultdShown_MPTracking();
		if(progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if(obj_categories.has("filters")) {   
			findViewById(R.id.searchResultsFilter).setVisibility(View.VISIBLE);
			// Rebuilds the filter adapter from the shared filter lists whenever the response
			// carries filters.
			headerListView.setAdapter(new CustomSectionAdapter(locationFilterItems, categoryFilterItems, this));
		}

		// The clicked position indexes freeAdsResultsList directly, the same list the results
		// adapter was built over.
		FreeAdsResultsFragment.freeadsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				AskmeConstants.GA_results_detail_load_time_start = System.currentTimeMillis();
				Intent freeadsDetails = new Intent(SearchResultsActivity.this, FreeAdsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("LISTINGID", freeAdsResultsList.get(position).ad_id);
				bundle.putString("LOCATION", freeAdsResultsList.get(position).location);
				bundle.putString("PRICE", freeAdsResultsList.get(position).price);
				bundle.putString("DESC", freeAdsResultsList.get(position).ad_desc);
				bundle.putString("TITLE", freeAdsResultsList.get(position).title);
				bundle.putString("TAG1", freeAdsResultsList.get(position).tag1);
				bundle.putString("TAG2", freeAdsResultsList.get(position).tag2);


				freeadsDetails.putExtras(bundle);
				startActivity(freeadsDetails);

				resultClicked_MPTracking("Freeads", freeAdsResultsList.get(position).title);
			}
		});
	}

	/**
	 * Sends a Mixpanel result-click event, swallowing any exception.
	 */
	private void resultClicked_MPTracking(String result_type, String result) {
		try{
			JSONObject props = new JSONObject();
			props.put("querystring", askmeLookfor);
			props.put("ResultType", result_type);
			props.put("Result", result);
			SplashActivity.getMixPanelInstance().track("Result Clicked", props);
		} catch(JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A tab click sets the list view's adapter to null, so the first call afterward builds and
	 * wraps a new adapter, and later calls only notify it.
	 */
	public void invalidateFreeadsList() {

		Log.i(TAG, "in invalidateFreeadsList, listAdapter: " + listAdapter);
		if(filtrListView != null && filtrListView.getAdapter() != null) {
			((CustomSectionAdapter) filtrListView.getAdapter()).notifyDataSetChanged();
		}
		// FreeAdsResultsFragment.freeadsListView is static and must already be created by the
		// fragment before any response arrives.
		if(FreeAdsResultsFragment.freeadsListView.getAdapter() == null) {
			listAdapter = new FreeAdsResultsAdapter(freeAdsResultsList, this);
			MySingleAnimationAdapter animation_adapter = new MySingleAnimationAdapter(listAdapter);
			animation_adapter.setAbsListView(FreeAdsResultsFragment.freeadsListView);
			FreeAdsResultsFragment.freeadsListView.setAdapter(animation_adapter);
			listAdapter.notifyDataSetChanged();
		} else {
			if(listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}

		// Page 1 starts in the no-results state; the caller shows the list again when results
		// arrived.
		if(currentPageNumber == 1) {
			FreeAdsResultsFragment.noResultsFoundMsg.setVisibility(View.VISIBLE);
			FreeAdsResultsFragment.freeadsListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Same flow as the free-ads path, for the AskMe endpoint, reading "filters", "listing" and
	 * "last_page" at the top level.
	 */
	private void refreshAskmeList(String URL) {
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, URL, null, 
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AskmeResultsParser askmeResultsParser = new AskmeResultsParser();
				try {
					if(response.has("filters")) {
						if(locationFilterItems.size() == 0)
							locationFilterItems.addAll(askmeResultsParser.getCategoryItems(response.getJSONObject("filters").getJSONArray("locations")));
						if(categoryFilterItems.size() == 0)
							categoryFilterItems.addAll(askmeResultsParser.getCategoryItems(response.getJSONObject("filters").getJSONArray("category")));
					}

					if(response.has("listing")) {
						askmeResultsList.addAll(askmeResultsParser.getAskmeResults(response.getJSONArray("listing")));
					} else {
						reachedLastpage = true;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				invalidateAskMeList();
				// Checked after invalidateAskMeList, so a last page still has its rows shown
				// before paging stops.
				if(response.has("last_page")) 
					reachedLastpage = true;
				if(response.has("listing")) {
					AskMeResultsFragment.noResultsFoundMsg.setVisibility(View.GONE);
					AskMeResultsFragment.askmeListView.setVisibility(View.VISIBLE);
					// A fresh listener per response, as in the free-ads path, so the page number
					// advances on its first scroll callback.
					AskMeResultsFragment.askmeListView.setOnScrollListener(new EndlessScrollListener());
				}
				if(response.has("filters")) {
					findViewById(R.id.searchResultsFilter).setVisibility(View.VISIBLE);
					headerListView.setAdapter(new CustomSectionAdapter(locationFilterItems, categoryFilterItems, SearchResultsActivity.this));
				}

				resultdShown_MPTracking();

				AskmeConstants.GA_results_list_load_time_end = System.currentTimeMillis(); 
				Tracker easyTracker = EasyTracker.getInstance(SearchResultsActivity.this);
				easyTracker.send(MapBuilder.createTiming(AskmeConstants.EVENT_NAME_RESULT_LIST, AskmeConstants.GA_results_list_load_time_end - AskmeConstants.GA_results_list_load_time_start, "", null).build());
				if(progressDialog!=null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// Re-attached on every response. Position indexes askmeResultsList directly.
				AskMeResultsFragment.askmeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position,
							long arg3) {
						try {
							AskmeConstants.GA_results_detail_load_time_start = System.currentTimeMillis();

							Intent askmeDetails = new Intent(SearchResultsActivity.this, AskmeDetailActivity.class);

							Bundle bundle = new Bundle();
							bundle.putString("PRODUCTS_SERVICES_", askmeResultsList.get(position).s_category_slug);
							bundle.putString("LISTINGID", askmeResultsList.get(position).listingid);
							bundle.putString("COMPANY_NAME", askmeResultsList.get(position).company_name);
							bundle.putString("COMPANY_ADRESS", askmeResultsList.get(position).address + ", " + askmeResultsList.get(position).city);
							askmeDetails.putExtras(bundle);

							startActivity(askmeDetails);

							resultClicked_MPTracking("Askme", askmeResultsList.get(position).company_name);
						}
						catch(Exception exp) {
							try {
								Toast.makeText(AskMe.getInstance(), "Please do refresh the list.", Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
							}
						}
					}
				});
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.e("Error: ", error.getMessage());
				error.printStackTrace();
				// A failed AskMe request stops paging until a tab click or a filter change resets it.
				reachedLastpage = true;
				invalidateAskMeList();
				if(progressDialog!=null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});

		RequestManager.getRequestQueue().add(req);
	}

	/**
	 * Builds the AskMe adapter once after each reset and otherwise notifies it; listAdapter is
	 * shared with the free-ads path.
	 */
	protected void invalidateAskMeList() {
		Log.i(TAG, "in invalidateAskMeList, listAdapter:" + listAdapter);
		if(filtrListView != null && filtrListView.getAdapter() != null) {
			((CustomSectionAdapter) filtrListView.getAdapter()).notifyDataSetChanged();
		}
		// A tab click nulls this adapter, which sends the next call into the build branch.
		if(AskMeResultsFragment.askmeListView.getAdapter() == null) {
			Log.i(TAG, "in if, listAdapter:" + listAdapter);
			listAdapter =  new AskmeResultsAdapter(askmeResultsList, this);
			MySingleAnimationAdapter animation_adapter = new MySingleAnimationAdapter(listAdapter);
			animation_adapter.setAbsListView(AskMeResultsFragment.askmeListView);
			AskMeResultsFragment.askmeListView.setAdapter(animation_adapter);
			listAdapter.notifyDataSetChanged();
		} else {
			Log.i(TAG, "in else, listAdapter:" + listAdapter);
			if(listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
		// Page 1 starts as no results; refreshAskmeList's success handler then shows the list when
		// "listing" is present.
		if(currentPageNumber == 1) {
			AskMeResultsFragment.noResultsFoundMsg.setVisibility(View.VISIBLE);
			AskMeResultsFragment.askmeListView.setVisibility(View.GONE);
		}
	}
	private NonSwipeableViewPager mPager;
	private FragmentAdapter mAdapter;

	/**
	 * Handles the filter button and the three tab labels.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.searchResultsFilter:
			// The first open after a tab change only toggles the menu. Later opens refill the list
			// for the last picked section from its "_1" counterpart before toggling.
			if(!isOpenedFirst) {
				if(sectionType == 0)  {
					if(filtrListView.getAdapter() != null) {
						((CustomSectionAdapter)filtrListView.getAdapter()).categoryFiltersList.clear();
						((CustomSectionAdapter)filtrListView.getAdapter()).categoryFiltersList.addAll(((CustomSectionAdapter)filtrListView.getAdapter()).categoryFiltersList_1);
						((CustomSectionAdapter)filtrListView.getAdapter()).notifyDataSetChanged();
					}
				} 
				else {
					if(filtrListView.getAdapter() != null) {
						((CustomSectionAdapter)filtrListView.getAdapter()).locationFiltesList.clear();
						((CustomSectionAdapter)filtrListView.getAdapter()).locationFiltesList.addAll(((CustomSectionAdapter)filtrListView.getAdapter()).locationFiltesList_1);
						((CustomSectionAdapter)filtrListView.getAdapter()).notifyDataSetChanged();
					}
				}
			} else {
				isOpenedFirst = false;
			}
			slidingMenu.toggle();
			break;

		case R.id.askme_frag_lable:
			AskmeConstants.GA_results_list_load_time_start = System.currentTimeMillis();
			// Nulling the adapter makes invalidateAskMeList build a fresh one for the new result
			// set.
			AskMeResultsFragment.askmeListView.setAdapter(null);
			searchedArea = bundle.getString("SEARCHEDAREA");
			findViewById(R.id.searchResultsFilter).setVisibility(View.VISIBLE);
			slidingMenu.setSlidingEnabled(true);
			mPager.setCurrentItem(0, false);
			view.setBackgroundColor(Color.parseColor("#006FB9"));
			findViewById(R.id.freeads_frag_lable).setBackgroundResource(R.drawable.search_results_selected_backgroud);
			findViewById(R.id.deals_frag_lable).setBackgroundResource(R.drawable.search_results_selected_backgroud);
			askmeFragLable.setTextColor(Color.WHITE);
			freeadsFragLable.setTextColor(Color.parseColor("#006FB9"));
			dealsFragLable.setTextColor(Color.parseColor("#006FB9"));

			// Full reset: first page, no filter, empty results, and empty filter lists, so the
			// next response's filters are loaded.
			currentPageNumber = 1;
			isAskmeShown = true;
			reachedLastpage = false;
			resultsHeader.setText(askmeLookfor.toUpperCase());
			isFiltered = false;
			isOpenedFirst = true;
			askmeResultsList.clear();
			locationFilterItems.clear();
			categoryFilterItems.clear();
			// Clears the adapter's own copies too, so the menu shows no stale filters before the
			// new response rebuilds it.
			if(filtrListView.getAdapter() != null) {
				((CustomSectionAdapter)filtrListView.getAdapter()).locationFiltesList_1.clear();
				((CustomSectionAdapter)filtrListView.getAdapter()).categoryFiltersList_1.clear();
				((CustomSectionAdapter)filtrListView.getAdapter()).locationFiltesList.clear();
				((CustomSectionAdapter)filtrListView.getAdapter()).categoryFiltersList.clear();
				((CustomSectionAdapter)filtrListView.getAdapter()).notifyDataSetChanged();
			}
			prefreshList();

			// Records the tab transition, starting from "Askme", for the Mixpanel event below.
			fromTab = toTab;
			toTab = "Askme";
			resultTabChanged_MPTracking();
			break;

		// Mirrors the AskMe tab with the free-ads list view and page 1.
		case R.id.freeads_frag_lable:
			AskmeConstants.GA_results_list_load_time_start = System.currentTimeMillis();
			FreeAdsResultsFragment.freeadsListView.setAdapter(null);
			searchedArea = bundle.getString("SEARCHEDAREA");
			selected = -1;
			findViewById(R.id.searchResultsFilter).setVisibility(View.VISIBLE);
			slidingMenu.setSlidingEnabled(true);
			mPager.setCurrentItem(1, false);
			view.setBackgroundColor(Color.parseColor("#006FB9"));
			findViewById(R.id.deals_frag_lable).setBackgroundResource(R.drawable.search_results_selected_backgroud);
			findViewById(R.id.askme_frag_lable).setBackgroundResource(R.drawable.search_results_selected_backgroud);
			freeadsFragLable.setTextColor(Color.WHITE);
			askmeFragLable.setTextColor(Color.parseColor("#006FB9"));
			dealsFragLable.setTextColor(Color.parseColor("#006FB9"));

			currentPageNumber = 1;
			isAskmeShown = false;
			reachedLastpage = false;
			resultsHeader.setText(askmeLookfor.toUpperCase());
			isFiltered = false;
			isOpenedFirst = true;
			freeAdsResultsList.clear();
			locationFilterItems.clear();
			categoryFilterItems.clear();
			if(filtrListView.getAdapter() != null) {
				((CustomSectionAdapter)filtrListView.getAdapter()).locationFiltesList_1.clear();
				((CustomSectionAdapter)filtrListView.getAdapter()).categoryFiltersList_1.clear();
				((CustomSectionAdapter)filtrListView.getAdapter()).locationFiltesList.clear();
				((CustomSectionAdapter)filtrListView.getAdapter()).categoryFiltersList.clear();
				((CustomSectionAdapter)filtrListView.getAdapter()).notifyDataSetChanged();
			}
			prefreshList();

			fromTab = toTab;
			toTab = "FreeAds";
			resultTabChanged_MPTracking();
			break;

		// The deals tab starts no load; it hides the filter, disables the menu and resets the
		// flags without touching currentPageNumber.
		case R.id.deals_frag_lable:
			slidingMenu.setSlidingEnabled(false);
			findViewById(R.id.searchResultsFilter).setVisibility(View.GONE);
			mPager.setCurrentItem(2, false);
			view.setBackgroundColor(Color.parseColor("#006FB9"));
			findViewById(R.id.askme_frag_lable).setBackgroundResource(R.drawable.search_results_selected_backgroud);
			findViewById(R.id.freeads_frag_lable).setBackgroundResource(R.drawable.search_results_selected_backgroud);
			searchedArea = bundle.getString("SEARCHEDAREA");
			selected = -1;
			reachedLastpage = false;
			resultsHeader.setText(askmeLookfor.toUpperCase());
			isFiltered = false;
			isOpenedFirst = true;
			dealsFragLable.setTextColor(Color.WHITE);
			askmeFragLable.setTextColor(Color.parseColor("#006FB9"));
			freeadsFragLable.setTextColor(Color.parseColor("#006FB9"));

			fromTab = toTab;
			toTab = "Deals";
			resultTabChanged_MPTracking();
			break;
		default:
			break;
		}
	}


	/**
	 * One filter entry: a locality pick stores value in searchedArea, and a category pick stores
	 * slug in filter_keyword.
	 */
	public static class FilterItem {
		public String value;
		public String slug;
	}

	/**
	 * Loads the next page when the user scrolls near the end. Its counters are per instance, and
	 * each response installs a new one.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		// declare variables
		private int visibleThreshold = 1;
		private int previousTotal = 0; 
		/**
		 * Starts true, so the first callback on a fresh listener advances currentPageNumber to the
		 * next page to request.
		 */
		private boolean loading = true; 

		public EndlessScrollListener() {
		}
		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Set when a response has no listing or content, when it carries "last_page", or when
			// an AskMe request fails. A tab click or a filter change clears it.
			if(reachedLastpage) return;

			// Example: with 10 rows, 6 visible and a threshold of 1, the total becomes 11. After
			// the page advances, a load starts once 11-6 <= firstVisibleItem+1, that is,
			// firstVisibleItem >= 4.
			totalItemCount+=1;
			if(loading) {
				// The page number advances only after the row count grows past the last total
				// seen, so one load is not counted twice.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPageNumber++;
				}
			}
			if(!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
				Log.e(TAG, "onScroll !");
				prefreshList();
				// Blocks further requests until the row count grows again.
				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	} 

	/**
	 * True right after a tab click, so the next filter-button press skips refilling the filter
	 * lists.
	 */
	boolean isOpenedFirst = true;
	String fromTab = "";
	String toTab = "Askme";
	/**
	 * Sends the tab-change event with the fromTab and toTab values set by onClick, swallowing any
	 * exception.
	 */
	private void resultTabChanged_MPTracking() {
		try{
			JSONObject props = new JSONObject();
			props.put("From", fromTab);
			props.put("To", toTab);
			SplashActivity.getMixPanelInstance().track("Result Tab changed", props);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callbacks from LeadManagementDialog; both only log the outcome.
	 */
	@Override
	public void onLeadManagementDataSubmittedSuccessfully() {
		Log.e(TAG, "onLeadManagementDataSubmittedSuccessfully !");
		
	}
	@Override
	public void onLeadManagementDataSubmitionFailed() {
		Log.e(TAG, "onLeadManagementDataSubmitionFailed !");
	}

}
