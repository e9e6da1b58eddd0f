/*
 * Runs the app's home screen, building the toolbar, side drawer, search overlay and cart badge,
 * then placing a HomeFragment for the current city. On first launch it sends a create-user request
 * and stores the returned ids in the "user_login_pref" file, which isLoggedIn later reads. The
 * activity is the listener for every network request it sends, and onResponse routes each reply by
 * its request type (420 user creation, 421 token update, 408 suggestions). Nested static listener
 * classes hold the activity as host and forward view events to its methods. The shared
 * searchPending flag allows only one suggestion request in flight at a time.
 */
package com.TelraLin.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.common.util.AppConstants;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.home.fragment.HomeFragment;
import com.TelraLin.model.SearchSuggestion;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.SuggestionRequest;
import com.TelraLin.network.UserDataRequest;
import com.TelraLin.provider.CartContract;
import com.TelraLin.provider.SuggestionItem;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.ui.customviews.SearchCoordinatorLayout;
import com.TelraLin.ui.fragment.NavigationDrawerCallbacks;
import com.TelraLin.ui.fragment.SideMenuFragment;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides drawer callbacks, the activity serves as the cursor-loader callback for the cart badge
 * and as the response listener for all of its requests.
 */
public class HomePage extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, ApiResponseListener,
        NavigationDrawerCallbacks {
	/**
	 * Backs the login checks in isLoggedIn and receives the ids that onResponse writes after user
	 * creation.
	 */
	SharedPreferences userPrefs;
	Toolbar toolbar;
	HomeFragment homeFragment;
	DrawerLayout drawerLayout;
	/**
	 * The city is kept so that onResume can detect a change made on another screen; location is
	 * the text shown in the toolbar.
	 */
	String city, location;
	/**
	 * Boolean to check pending search http request
	 */
	boolean searchPending = false;
	/**
	 * Boolean to check page ready
	 */
	private boolean pageReady = false;
	/**
	 * Set to this activity in onCreate before any helper uses it, so no method may run before
	 * onCreate.
	 */
	Context context;
	LinearLayout toolbarLayout;
	TextView toolbarTitle;
	FrameLayout drawerBackLayout;
	EditText searchEditText;
	ImageView searchIcon;
	RelativeLayout searchLayout;
	SearchCoordinatorLayout searchView;
	/**
	 * Read once in onCreate. It decides cart visibility, which results screen a search opens, the
	 * suggestion tag sent, and whether the cart loader starts.
	 */
	int pageMode;
	TextView cartCountText;
	RelativeLayout cartCountLayout;
	RelativeLayout parentCartCountLayout;
	/**
	 * Matched in onActivityResult to pick up speech recognizer results.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 42;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		// This must come before initViews, which reads pageMode to show or hide the cart.
		pageMode = AskMe.getInstance().getAppMode();
		context = HomePage.this;

		Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context) + ", User Loads Home Page");

		// A missing or empty ua_id means no user exists yet, so createUser asks the server for
		// one. Otherwise the stored id is given to the crash reporter.
		userPrefs = context.getSharedPreferences(
				"user_login_pref", Context.MODE_PRIVATE);
		final String uaID = userPrefs.getString("ua_id", null);
		if (uaID == null || uaID.isEmpty()) {
			createUser();
		} else {
			Crittercism.setUsername(uaID);
		}
		// The views must be bound before the search view, the drawer setup (which needs toolbar)
		// and setToolbarTitle use them.
		initViews();
		initSearchView();
		// Find the drawer as fragment
		SideMenuFragment drawerFragment = (SideMenuFragment) (getSupportFragmentManager().findFragmentById(
				R.id.navigation_drawer));
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Set up the drawer.
		drawerFragment
				.setupDrawer(R.id.navigation_drawer, drawerLayout, toolbar);

		// These values are the baseline that onResume compares the current city against.
		city = AppUtils.getCity(context);
		location = AppUtils.getLocationString(context);

		// Sets toolbar title
		setToolbarTitle(location);

		// Shows home fragment
		showHomeFragment();

		// Tapping the toolbar goes through ToolbarClickListener to openLocationPicker.
		toolbarLayout.setOnClickListener(new ToolbarClickListener(this));

		// Drawer selections that arrive before this point are ignored by onDrawerItemSelected.
		pageReady = true;

		showShortcutDialog();
	}

	/**
	 * Sets the toolbar title
	 */
	private void setToolbarTitle(String location) {
		toolbarTitle.setText(location);
	}

	/**
	 * Called when the current activity comes in Foreground again
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A case-insensitive compare, so "delhi" and "Delhi" count as the same city and the
		// fragment is not rebuilt. A real change refreshes the title and replaces the fragment.
		if (!city.equalsIgnoreCase(AppUtils.getCity(context))) {
			city = AppUtils.getCity(context);
			location = AppUtils.getLocationString(context);
			// Sets toolbar title
			setToolbarTitle(location);
			// Shows home fragment
			showHomeFragment();
		}
		// Loads cart counter for product modes
		if (pageMode == AskMe.MODE_BAZAAR || pageMode == AskMe.MODE_GROCERY) {
			// Loader id 100 is only initialised in product modes. initLoader reuses an existing
			// loader with the same id, so repeated resumes do not stack loaders.
			getSupportLoaderManager().initLoader(100, null, this);
		}
		AnalyticsTracker.trackResume(context);
	}

	/**
	 * Popup dialog to add shortcuts to launcher's page
	 */
	private void showShortcutDialog()
	{
		// The flag defaults to true, so a fresh install shows the dialog.
		SharedPreferences appSharedPrefs = getSharedPreferences(
				"app_open", Context.MODE_PRIVATE);
		boolean isFirstTime = appSharedPrefs.getBoolean(
				"first_time_app_open", true);
		if (isFirstTime) {
			new AlertDialog.Builder(this).setMessage(
					R.string.add_shortcuts_message)
					.setTitle(R.string.add_shortcuts_Title)
					.setPositiveButton(android.R.string.yes, new AddShortcutsClickListener(this)).show();
			// The flag is cleared as soon as the dialog is shown, whatever the user taps, so the
			// dialog appears at most once until app data is cleared.
			SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
			prefsEditor.putBoolean("first_time_app_open", false);
			prefsEditor.apply();
		}

	}

	/**
	 * Helper method to initialize views
	 */
	public void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarLayout = (LinearLayout) findViewById(R.id.layout_toolbar);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		ImageView toolbarChangeLocation = (ImageView) findViewById(R.id.toolbar_location_change);

		// The location-change icon is forced visible whatever the layout declares.
		toolbarChangeLocation.setVisibility(View.VISIBLE);

		drawerBackLayout = (FrameLayout) findViewById(R.id.fl_drawer_back_action);
		drawerBackLayout.setOnClickListener(new DrawerBackClickListener(this));

		searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
		// Initially search layout is hidden
		searchLayout.setScaleX(0);
		searchLayout.setScaleY(0);
		searchLayout.setOnClickListener(new SearchLayoutClickListener(this));
		searchEditText = (EditText) findViewById(R.id.et_search);
		searchEditText.setOnFocusChangeListener(new SearchFocusChangeListener(this));
		searchIcon = (ImageView) findViewById(R.id.iv_search_icon);
		searchIcon.setOnClickListener(new SearchIconClickListener(this));

		cartCountText = (TextView) findViewById(R.id.tv_cart_count);
		cartCountLayout = (RelativeLayout) findViewById(R.id.rl_cart_count);
		cartCountLayout.setOnClickListener(new CartClickListener(this));
		parentCartCountLayout = (RelativeLayout) findViewById(R.id.rl_parent_cart_count);
		parentCartCountLayout.setPadding(0, 0, 0, 0);
		// Listings mode hides the cart, and bazaar and grocery show it. Any other mode keeps the
		// visibility set in the layout.
		if (pageMode == AskMe.MODE_LISTINGS) {
			cartCountLayout.setVisibility(View.GONE);
		} else if (pageMode == AskMe.MODE_BAZAAR
				|| pageMode == AskMe.MODE_GROCERY) {
			cartCountLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Initializes search view
	 */
	private void initSearchView() {
		searchView = (SearchCoordinatorLayout) findViewById(R.id.cl_search);
		searchView.setOnQueryTextListener(new SearchQueryTextListener(this));
		searchView.setSearchViewListener(new SearchViewStateListener(this));
		searchView.setOnItemClickListener(new SuggestionItemClickListener(this));
	}

	/**
	 * @param searchFor the text to search for
	 * @description Launches search results activity with the given search
	 * criteria
	 */
	private void launchSearchResults(String searchFor) {
		// Only bazaar and listings modes open a results screen. In any other mode, grocery
		// included, a submitted query does nothing.
		if (pageMode == AskMe.MODE_BAZAAR) {
			Intent intent = new Intent(HomePage.this,
					ProductSearchActivity.class);
			intent.putExtra("searchFor", searchFor);
			// The launch source is the query with an "SRP:" prefix, so "shoes" becomes
			// "SRP:shoes".
			intent.putExtra("source for page launch", "SRP:" + searchFor);
			HomePage.this.startActivity(intent);
		} else if (pageMode == AskMe.MODE_LISTINGS) {
			Intent intent = new Intent(HomePage.this,
					SearchResultsActivity.class);
			intent.putExtra("searchFor", searchFor);
			intent.putExtra("source for page launch", "SRP:" + searchFor);
			HomePage.this.startActivity(intent);
		}
	}

	/**
	 * Initiates a request for search suggestions from server
	 */
	private void fetchSuggestions(String query) {
		// 408 is the request type passed back to onResponse, whose 408 branch parses the reply
		// into suggestions. The cast relies on the factory returning a SuggestionRequest for this
		// tag.
		SuggestionRequest suggestionRequest = (SuggestionRequest) ApiRequestFactory.create(
				context, 408,
				"SEARCH_SUGGESTION_VOLLEY", this);
		suggestionRequest.requestSuggestions(buildSuggestionRequest(query));
	}

	/**
	 * Build search suggestion request payload
	 *
	 * @param query user query
	 * @return Json Object for building suggestion query
	 */
	private JSONObject buildSuggestionRequest(String query) {
		// The city comes from the "CurrentCityPrefData" file with "Delhi" as fallback, a different
		// source from AppUtils.getCity used elsewhere.
		String city = context.getSharedPreferences("CurrentCityPrefData",
				Context.MODE_PRIVATE).getString("obtained_city", "Delhi");

		// For "pizza" in listings mode with no stored city, the payload is
		// {"query":{"filters":{"q":["pizza"],"city":["Delhi"],"tag":["outlet"]},"type":["suggestion"]}}.
		JSONObject data = null;
		try {
			JSONObject filters = new JSONObject();
			JSONArray q = new JSONArray(), c = new JSONArray(), t;

			q.put(query);
			c.put(city);
			t = buildSuggestionTags();

			filters.put("q", q); // user query
			filters.put("city", c); // current user city preference
			filters.put("tag", t); // collection of selected tags

			JSONObject queryObject = new JSONObject(); // holds filters object
			queryObject.put("filters", filters);
			queryObject.put("type", new JSONArray().put("suggestion"));

			data = new JSONObject();
			data.put("query", queryObject);
		} catch (JSONException e) {
			Crittercism.logHandledException(e);
		}
		return data;
	}

	/**
	 * Building search suggestion json dynamic tag array based on current page
	 * mode
	 *
	 * @return JsonArray contains list of tags
	 */
	private JSONArray buildSuggestionTags() {

		JSONArray tagArray = new JSONArray();

		// Listings maps to "outlet" and bazaar to "products". Grocery and any other mode fall
		// through to "category".
		switch (pageMode) {
			case AskMe.MODE_LISTINGS:
				tagArray.put("outlet");
				break;
			case AskMe.MODE_BAZAAR:
				tagArray.put("products");
				break;
			default:
				tagArray.put("category");
				break;
		}

		return tagArray;
	}

	/**
	 * @param suggestionItem opening detail activity
	 */
	private void handleSuggestionClick(SuggestionItem suggestionItem) {
		// The analytics keyword and URI start empty. The products branch leaves both empty, so its
		// tracking values carry only the location.
		String analyticURI = "", analyticKeyword = "";
		if (suggestionItem != null) {
			if (suggestionItem.getType() != null) {

				// The type is matched with contains, not equals, so any type string holding
				// "outlet" qualifies. Outlet is tested before products, so a type holding both
				// opens place detail.
				if (suggestionItem.getType().contains("outlet")) {
					String placeId = suggestionItem.getId();
					Crittercism
							.leaveBreadcrumb("UaID - "
									+ AppUtils.getUaId(context)
									+ ", User tapped on place in Suggestion page  with id "
									+ placeId);

					Intent intent = new Intent(context,
							PlaceDetailActivity.class);
					intent.putExtra("id", suggestionItem.getId());
					startActivity(intent);
					analyticKeyword = suggestionItem.getName();
					analyticURI = "outlet";
					overridePendingTransition(R.anim.slide_in,
							R.anim.slide_out);
				} else if (suggestionItem.getType().contains("products")) {
					Intent intent = new Intent(context, ProductDetailActivity.class);
					// For products, the product id goes into "id" while the suggestion's own id
					// goes into "searchFor".
					intent.putExtra("id", suggestionItem.getProductId());
					intent.putExtra("searchFor", suggestionItem.getId());
					intent.putExtra("source for page launch", "SearchSuggester:" + suggestionItem.getLabel());
					startActivity(intent);

				} else {
					// Any other type counts as a keyword search. A non-empty label is saved as the
					// last search item, and the results screen opens only when the network is
					// available.
					analyticURI = "srp";
					analyticKeyword = suggestionItem.getLabel();
					if (analyticKeyword != null && analyticKeyword.length() > 0) {
						SharedPreferences.Editor editor = context
								.getSharedPreferences("searchItem",
										Context.MODE_PRIVATE).edit();
						editor.putString("searchItemPref", analyticKeyword);
						editor.apply();
						if (AppUtils.isNetworkAvailable(context)) {
							launchSearchResults(analyticKeyword);
						}
					}
					Crittercism
							.leaveBreadcrumb("UaID - "
									+ AppUtils.getUaId(context)
									+ ", User tapped on Search Suggestion keyword  "
									+ analyticKeyword);
				}

			}

			// Tracks search state of the app
			String trackKey = suggestionItem.getLabel() + ","
					+ AppUtils.getLocationString(context) + "," + "HomePage";// Suggestion
																// who,where,source

			String trackValue = analyticKeyword + "," + analyticURI + ","
					+ AppUtils.getLocationString(context);

			// The key has the form label,location,HomePage and the value has the form
			// keyword,uri,location. This runs even when the type is null, with an empty keyword
			// and URI.
			AnalyticsTracker.trackSearch(context, trackValue, trackKey,
					"HomePage");
		}
	}

	/**
	 * The same cart-click event goes to three analytics sinks. The method is package-visible so
	 * CartClickListener can call it.
	 */
	final void trackCartClick() {
		String appMode = AppUtils.getAppMode();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("Source screen", "Home page");
		data.put("App Mode", appMode);
		ParamEventLogger.logEvent("V3 Cart Button clicked", data);
		AnalyticsTracker.track("V3 Cart Button clicked",
				data, context);
		EventTracker.trackEvent("Cart Click", "V3 Cart Button clicked",
				"Source screen", "Home Page," + appMode);
	}

	/**
	 * The reply arrives in onResponse under type 420, which stores ua_id and user_id.
	 */
	private void createUser() {
		ApiRequestFactory.create(
				context, 420,
				"CREATE_USER_VOLLEY", this).execute();
	}

	/**
	 * Callback method from navigation drawer when a drawer item click event
	 * triggers
	 */
	@Override
	public void onDrawerItemSelected(int position, String itemName) {
		// The app mode is read fresh on every selection and appended to each tracked event label.
		String appMode = AppUtils.getAppMode();
		// Items are matched by display name, so only exact label strings act. Unknown names fall
		// to default and do nothing. The codes 100 to 104 tell the login screen which action
		// started it.
		if (pageReady) {
			switch (itemName) {
				case "Home":
					showHomeFragment();
					EventTracker.trackEvent("Left Navigation", "V3 Left Navigation", "Navigation Click", "Home," + appMode);
					trackNavigationClick("Home");
					break;
				case "Login":
					openLogin(100);
					EventTracker.trackEvent("Left Navigation", "V3 Left Navigation", "Navigation Click", "Login," + appMode);
					trackNavigationClick("Login");
					break;
				case "Advertise":
					openAdvertiseOrReview(101);
					EventTracker.trackEvent("Left Navigation", "V3 Left Navigation", "Navigation Click", "Advertise," + appMode);
					trackNavigationClick("Advertise");
					break;
				case "Review":
					openAdvertiseOrReview(102);
					EventTracker.trackEvent("Left Navigation", "V3 Left Navigation", "Navigation Click", "Review," + appMode);
					trackNavigationClick("Review");
					break;
				case "About Us":
					openAboutPage("About Us");
					EventTracker.trackEvent("Left Navigation", "V3 Left Navigation", "Navigation Click", "About Us," + appMode);
					trackNavigationClick("About Us");
					break;
				case "Privacy Policy":
					openAboutPage("Privacy Policy");
					EventTracker.trackEvent("Left Navigation", "V3 Left Navigation", "Navigation Click", "Privacy Policy," + appMode);
					trackNavigationClick("Privacy Policy");
					break;
				case "Terms Of Use":
					openAboutPage("Terms Of Use");
					EventTracker.trackEvent("Left Navigation", "V3 Left Navigation", "Navigation Click", "Terms Of Use," + appMode);
					trackNavigationClick("Terms Of Use");
					break;
				case "My Orders":
					openMyOrders(104);
					break;
				case "My Addresses":
					openAddresses(103);
					EventTracker.trackEvent("Left Navigation", "V3 Left Navigation", "Navigation Click", "My Addresses," + appMode);
					trackNavigationClick("My Addresses");
					break;
				case "Book Now":

					openBookingPage("Book Now");
					EventTracker.trackEvent("Left Navigation", "V3 Left Navigation", "Navigation Click", "Book Now," + appMode);
					trackNavigationClick("Book Now");
					break;

				case "Share":
					shareApp();
					EventTracker.trackEvent("Left Navigation", "V3 Left Navigation", "Navigation Click", "Share," + appMode);
					trackNavigationClick("Share");
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Logs the drawer click to two analytics sinks with the clicked item name and the current app
	 * mode.
	 */
	private void trackNavigationClick(String click) {
		String appMode = AppUtils.getAppMode();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("Navigation Click", click);
		data.put("App Mode", appMode);
		ParamEventLogger.logEvent("V3 Left Navigation", data);
		AnalyticsTracker.track("V3 Left Navigation",
				data, context);
	}

	/**
	 * Opens about page
	 */
	private void openAboutPage(String headerTxt) {
		Intent intent = new Intent(HomePage.this, AboutUsActivity.class);
		intent.putExtra("contentType", headerTxt);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/**
	 * Opens share chooser
	 */
	private void shareApp() {
		// A plain-text send intent is wrapped in a chooser. If no activity can handle it, the
		// error is logged and a toast shown instead of crashing.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "SEEKLY: The BAPP of all apps! All in 1 app that allows you to search merchants & listings, classified ads, best deals, buy instantly...all for free!!!\nhttp://www.seekly.example/mobileapps";
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share SEEKLY App");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		try {
			startActivity(Intent.createChooser(sharingIntent, "Share via"));
		} catch (ActivityNotFoundException e) {
			Crittercism.logHandledException(e);
			Toast.makeText(context, "Cann't share App.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens web page activity
	 */
	private void openBookingPage(String headerTxt) {

		Intent intent = new Intent(HomePage.this, WebViewActivity.class);
		intent.putExtra("header_text", headerTxt);
		intent.putExtra("web_url", "http://www.seekly.example/booking/");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/**
	 * Opens login activity
	 */
	private void openLogin(int requestCode) {
		// The request code only travels as the "login_type" extra. The activity is started with
		// startActivity, so no result comes back here.
		Intent loginIntent = new Intent(HomePage.this, LoginActivity.class);
		loginIntent.putExtra("login_type", requestCode);
		startActivity(loginIntent);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/**
	 * Opens my orders page
	 */
	private void openMyOrders(int requestCode) {
		// A user who is not logged in goes to login with the same code, for example 104 for
		// orders.
		if (isLoggedIn()) {
			Intent myOrderIntent = new Intent(HomePage.this,
					MyOrderActivity.class);
			myOrderIntent.putExtra("login_type", requestCode);
			startActivity(myOrderIntent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else {
			openLogin(requestCode);
		}
	}

	/**
	 * Opens Addresses list on click of my addresses in drawer item
	 */
	private void openAddresses(int login_type) {
		// The address list opens in browse mode (is_for_selection false) rather than for picking
		// an address.
		if (isLoggedIn()) {
			Intent addressListIntent = new Intent(context, AddressListActivity.class);
			addressListIntent.putExtra("is_for_selection", false);
			startActivity(addressListIntent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		} else {
			openLogin(login_type);
		}
	}

	/**
	 * Opens post ad or post review
	 *
	 * @param requestCode indicates whether to open post a new ad or post a new
	 *                    review
	 */
	private void openAdvertiseOrReview(int requestCode) {
		// Code 101 opens post ad and 102 opens post review. A logged-in call with any other code
		// does nothing.
		if (isLoggedIn()) {
			if (requestCode == 101) {
				openPostAd();
			} else if (requestCode == 102) {
				openPostReview();
			}
		} else {
			openLogin(requestCode);
		}

	}

	/**
	 * Shows home fragment
	 */
	private void showHomeFragment() {
		// Each call builds a new fragment from the current city field and replaces whatever is in
		// the container.
		homeFragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putString("city", city);
		homeFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, homeFragment).commit();
	}

	/**
	 * Opens post ad page
	 */
	private void openPostAd() {
		startActivity(new Intent(HomePage.this, PostAdActivity.class));
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/**
	 * Opens post review page
	 */
	private void openPostReview() {
		startActivity(new Intent(HomePage.this, PostReviewListActivity.class));
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	/**
	 * Whether user is signed in or not
	 *
	 * @return boolean indicates signed in or not
	 */
	private boolean isLoggedIn() {
		// Retrieving login preferences
		boolean isVerified = userPrefs
				.getBoolean("verified", false);
		String userID = userPrefs.getString(
				"user_id", null);
		String mobNumber = userPrefs.getString(
				"mobile_number", null);
		boolean isLoggedin = false;
		if ((userID != null && userID.length() > 0)
				&& (mobNumber != null && mobNumber.length() > 0)
				&& (isVerified == true)) {
			isLoggedin = true;
			SharedPreferences.Editor prefsEditor = userPrefs.edit();
			prefsEditor.putBoolean("login_completed", true);
			prefsEditor.apply();
		}
		return isLoggedin;
	}

	/**
	 * Called when a http request returns success
	 */
	@Override
	public void onResponse(String response, int reqType) {
		// A null body is dropped before any branch runs.
		if (response == null)
			return;
		// Request type 420 is the create-user reply sent from onCreate.
		if (reqType == 420) {
			try {
				JSONObject respObject = new JSONObject(response);
				SharedPreferences.Editor prefsEditor = userPrefs.edit();
				String uaId = respObject.optString("ua",
						null);
				// trackSessionEvent reads user_id and last_seen from prefs before this reply's
				// values are written, so it reports what was stored earlier.
				trackSessionEvent(uaId);

				if (uaId != null && uaId.length() > 0) {
					prefsEditor.putString("ua_id", uaId);
					AskMe.userIdentity.setUaId(uaId);
					AskMe.userIdentity.setUaId(uaId);
					prefsEditor.apply();

					// The token is re-sent only when the stored state says it was already sent to
					// the server and the state equals GCM_STATE_REGISTERED.
					final SharedPreferences gcm_prefs = getSharedPreferences(
							"gcm_preferences",
							Context.MODE_PRIVATE);
					String token = gcm_prefs.getString("GCM STate",
							AppConstants.GCM_STATE_UNREGISTERED);
					boolean isSentToServer = gcm_prefs.getBoolean(
							"GCM Server Registration State", false);
					if (isSentToServer
							&& token.equals(AppConstants.GCM_STATE_REGISTERED)) {
						registerGcmToken(gcm_prefs.getString(
								"GCM Device Id", null));
					}

				} else {
					Log.e("HomePage", "uaID is null or empty.");
				}
				String userId = respObject.optString("userid",
						null);
				// The user id is stored even when ua is missing. registerAnalytics then runs with
				// whichever uaId was parsed, possibly null.
				if (userId != null) {
					AskMe.userIdentity.setUserId(userId);
					prefsEditor.putString("user_id", userId);
					prefsEditor.apply();
				}
				registerAnalytics(uaId);
				Crittercism.setUsername(userId);
				// When the field is absent, login_status is stored as the string "False".
				prefsEditor.putString("login_status", respObject.optString("login_status", "False"));
				prefsEditor.apply();
				// A lastSeen of 0 is treated as absent, and nothing is stored.
				long lastSeen = respObject.optLong("lastSeen", 0);
				if (lastSeen != 0) {
					prefsEditor.putLong("last_seen", lastSeen);
					prefsEditor.apply();
				}

			} catch (JSONException e) {
				Log.e("HomePage", "JSONException while parsing.");
				Crittercism.logHandledException(e);
				e.printStackTrace();
			}
		} else if (reqType == 421) {
			// Request type 421 is the token-update reply from registerGcmToken. Success marks the
			// state as sent and records server registration.
			Boolean status = true;

			final SharedPreferences gcm_prefs = getSharedPreferences(
					"gcm_preferences", Context.MODE_PRIVATE);

			SharedPreferences.Editor prefsEditor = gcm_prefs.edit();
			if (status) {
				prefsEditor.putString("GCM STate", AppConstants.GCM_STATE_SENT);
				prefsEditor.putBoolean("GCM Server Registration State", true).apply();

			} else {
				prefsEditor.putBoolean("GCM Server Registration State", false);// Sent to server fail
			}
		} else if (reqType == 408) {

			// The reply holds "results", a list of groups, each with an "items" array. For
			// example, two groups of 3 and 1 items give 4 suggestions. An item without "object"
			// throws, which abandons the whole parse, so nothing is saved.
			try {
				JSONArray suggestions = new JSONObject(response)
						.getJSONArray("results");
				List<SearchSuggestion> searchSuggestions = new ArrayList<SearchSuggestion>();
				if (suggestions.length() > 0) {
					for (int i = 0, count = suggestions.length(); i < count; i++) {
						JSONArray items = suggestions.getJSONObject(i)
								.getJSONArray("items");
						for (int j = 0, itemCount = items.length(); j < itemCount; j++) {
							SearchSuggestion searchSuggestion = new SearchSuggestion();
							JSONObject item = items.getJSONObject(j);

							searchSuggestion.setLabel(item.optString("label"));
							searchSuggestion.setType(item.optString("type"));

							JSONObject object = item.getJSONObject("object");
							searchSuggestion.setCity(object.optString("city"));
							searchSuggestion.setId(object.optString("id"));
							searchSuggestion.setArea(object.optString("area"));
							searchSuggestion.setLongitude(object.optString("lon"));
							searchSuggestion.setLatitude(object.optString("lat"));
							searchSuggestion.setAddress(object.optString("address"));
							searchSuggestion.setOfferId(object.optString("offerId"));

							searchSuggestion.setDisplayLabel(item.optString("label"));

							searchSuggestions.add(searchSuggestion);
						}
					}

					searchView.saveApiSuggestions(searchSuggestions);
				} else {
					Toast.makeText(this, "No suggestions",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Crittercism.logHandledException(e);
			}

			// The flag is cleared after every 408 reply, even a failed parse, so the next
			// keystroke can send a new request.
			searchPending = false;
		}

	}

	/**
	 * Called when a http request returns error
	 */
	@Override
	public void onError(VolleyError error) {
		// Any failed request clears searchPending, not only suggestion requests.
		AppUtils.handleNetworkError(error, this);
		Crittercism.logHandledException(error);
		searchPending = false;
	}

	/**
	 * Launches user location selection
	 */
	final void openLocationPicker() {
		// Request code 302 is not checked on return. onActivityResult recognises the location
		// result by its result code alone.
		Intent locationIntent = new Intent(HomePage.this, UserLocationActivity.class);
		startActivityForResult(locationIntent, 302);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A selected location rebuilds the fragment and shows the returned city in the toolbar.
		if (resultCode == UserLocationActivity.RESULT_LOCATION_SELECTED) {
			showHomeFragment();
			toolbarTitle.setText(data.getStringExtra("location_city"));
			String city = data.getStringExtra("location_city");
			trackCitySelected(city);
		}else if(requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK){
			// Populate the wordsList with the String values the recognition engine thought it heard
			ArrayList<String> matches = data.getStringArrayListExtra(
					RecognizerIntent.EXTRA_RESULTS);
			// The first entry is the recognizer's top match. Passing false to setQuery fills the
			// field without submitting it.
			if (matches != null && matches.size() > 0){
				String searchedWord = matches.get(0);
				if (!TextUtils.isEmpty(searchedWord)) {
					searchView.setQuery(searchedWord,false);

				}
			}
		}

	}


	/**
	 * Closes the search view if open; otherwise goes to the home screen and
	 * exits the app.
	 */
	@Override
	public void onBackPressed() {
		// Back closes an open search overlay first and goes no further.
		if (searchView.isSearchOpen()) {
			searchView.closeSearch();
			return;
		}

		// Sends the user to the launcher home screen, finishes the activity, then System.exit(0)
		// ends the whole process.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		System.exit(0);
	}

	/**
	 * Sends registration to our server
	 */
	private void registerGcmToken(String token) {
		// The update request goes out only when ua_id exists in the gcm_preferences file. The
		// token is stored in userPrefs either way.
		final SharedPreferences gcm_prefs = getSharedPreferences(
				"gcm_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = userPrefs.edit();
		String uaID = gcm_prefs.getString("ua_id", null);
		if (uaID != null) {
			UserDataRequest volleyRequest = (UserDataRequest) ApiRequestFactory
					.create(this, 421, "USER_DATA_VOLLEY", this);
			volleyRequest.updateUserData("GCMToken", token);
		} else {
			prefsEditor.putBoolean("GCM Server Registration State", false);
		}
		prefsEditor.putString("GCM Device Id", token);
		prefsEditor.apply();
	}

	/**
	 * Identifies the user with the analytics tracker. The city and a timestamp in ddMMyyyyhhmmss
	 * form (12-hour hh) are then put into a local map.
	 */
	public void registerAnalytics(String userId) {
		// Tracks user for analytics per user
		AnalyticsTracker.identify(userId);
		HashMap<String, Object> deviceValues = new HashMap<String, Object>();
		// Track City
		String city = AppUtils.getCity(this);
		// Track Sign/Register Date for every user
		String date = (new SimpleDateFormat("ddMMyyyyhhmmss", Locale
				.getDefault())).format(new Date());
		deviceValues.put("$city", city);
		deviceValues.put("$createdAt", date);
		deviceValues.put("$Lastseen", date);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		// No projection, selection or sort order is given, so the cursor holds every cart row and
		// its count is the number of cart rows.
		return new CursorLoader(context, CartContract.CONTENT_URI,
				null,
				null,
				null,
				null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
		if (arg1 != null) {
			int count = arg1.getCount();
			// The badge is hidden for 0 (INVISIBLE keeps its space), shows the exact count for 1
			// to 9, and shows "9+" for 10 or more, so 12 displays "9+".
			if (count > 9) {
				cartCountText.setVisibility(View.VISIBLE);
				cartCountText.setText("9+");
			} else if (count > 0) {
				cartCountText.setVisibility(View.VISIBLE);
				cartCountText.setText(count + "");
			} else {
				cartCountText.setVisibility(View.INVISIBLE);
			}
		} else {
			cartCountText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}

	/**
	 * @param uaid Tracks session info
	 */
	private void trackSessionEvent(String uaid) {
		// The ua id fills both Session ID and User ID.
		String sessionId = uaid;
		String loginId = userPrefs.getString("user_id",
				"");
		// A last_seen of 0 formats as the epoch in the device's time zone.
		long timeMilliSeconds = userPrefs.getLong("last_seen",
				0);
		final String OLD_FORMAT = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT,
				Locale.getDefault());
		Date resultdate = new Date(timeMilliSeconds);
		Log.d("HomePage", "last seen in home activity " + sdf.format(resultdate));

		System.out.println("User Id and Login Id in mixPanel " + sessionId
				+ " and " + loginId);
		JSONObject sentItem = new JSONObject();
		try {
			sentItem.put("Session ID", sessionId);
			sentItem.put("User ID", sessionId);
			sentItem.put("Login ID", loginId);
			sentItem.put("Last Seen", sdf.format(resultdate));
		} catch (JSONException e) {
			Crittercism.logHandledException(e);
			e.printStackTrace();
		}
		AnalyticsTracker.setProperties(sentItem);
	}

	/**
	 * @param city City
	 *
	 * @description tracks city selected by user
	 */
	private void trackCitySelected(String city) {
		// Sends the chosen city as a user property.
		JSONObject cityItem = new JSONObject();
		try {
			cityItem.put("City", city);
			System.out.println("city selected" + city);
		} catch (JSONException e) {
			Crittercism.logHandledException(e);
		}
		AnalyticsTracker.setProperties(cityItem);
	}

	/** Opens the city picker. */
	static final class ToolbarClickListener implements View.OnClickListener {
		/**
		 * Each listener below is a static nested class holding the activity in a final host field
		 * and calling its members directly.
		 */
		final HomePage host;

		ToolbarClickListener(HomePage host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.openLocationPicker();
		}
	}

	/** Opens the drawer. */
	static final class DrawerBackClickListener implements View.OnClickListener {
		final HomePage host;

		DrawerBackClickListener(HomePage host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.drawerLayout.openDrawer(android.support.v4.view.GravityCompat.START);
		}
	}

	/** The search pill opens the search view. */
	static final class SearchLayoutClickListener implements View.OnClickListener {
		final HomePage host;

		SearchLayoutClickListener(HomePage host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.searchView.openSearch();
		}
	}

	/** The search icon opens the search view. */
	static final class SearchIconClickListener implements View.OnClickListener {
		final HomePage host;

		SearchIconClickListener(HomePage host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.searchView.openSearch();
		}
	}

	/** Focusing the toolbar's search field opens the search view. */
	static final class SearchFocusChangeListener implements View.OnFocusChangeListener {
		final HomePage host;

		SearchFocusChangeListener(HomePage host) {
			this.host = host;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				host.searchView.openSearch();
			}
		}
	}

	/** Opens the cart of the current mode. */
	static final class CartClickListener implements View.OnClickListener {
		final HomePage host;

		CartClickListener(HomePage host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// Opens the cart page for the current mode and then logs the click.
			AppUtils.launchCartPage(host, AnalyticsTracker.getCurrentAppModeName(), R.color.my_cart_blue);
			host.trackCartClick();
		}
	}

	/** Submitting opens the results when online; typing asks for suggestions, one request at a time. */
	static final class SearchQueryTextListener implements SearchCoordinatorLayout.QueryTextListener {
		final HomePage host;

		SearchQueryTextListener(HomePage host) {
			this.host = host;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			if (AppUtils.isNetworkAvailable(host.context)) {
				host.launchSearchResults(query);
			}
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Only one suggestion request runs at a time. Text typed while a request is pending is
			// not sent, and empty text never is. The flag is cleared by the 408 branch of
			// onResponse or by onError.
			if (!host.searchPending && !TextUtils.isEmpty(newText)) {
				host.searchPending = true;
				host.fetchSuggestions(newText);
			}
			return true;
		}
	}

	/**
	 * Both callbacks are left empty, so opening or closing the overlay triggers nothing here.
	 */
	static final class SearchViewStateListener implements SearchCoordinatorLayout.SearchViewListener {
		final HomePage host;

		SearchViewStateListener(HomePage host) {
			this.host = host;
		}

		@Override
		public void onSearchViewShown() {
		}

		@Override
		public void onSearchViewClosed() {
		}
	}

	/** A tapped suggestion is kept in the history and opened. */
	static final class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
		final HomePage host;

		SuggestionItemClickListener(HomePage host) {
			this.host = host;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The suggestion is saved to history before it is handled. handleSuggestionClick does
			// nothing when the item is null.
			SuggestionItem item = host.searchView.getSuggestion(position);
			host.searchView.saveSuggestion(item);
			host.handleSuggestionClick(item);
		}
	}

	/** Puts a launcher shortcut to each mode's start screen. */
	static final class AddShortcutsClickListener implements android.content.DialogInterface.OnClickListener {
		final HomePage host;

		AddShortcutsClickListener(HomePage host) {
			this.host = host;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// Each call sends its own broadcast, so the three shortcuts are requested one by one.
			addShortcut(AskmeSplashActivity.class, "Listings");
			addShortcut(AskmeBazaarSplashActivity.class, "Bazaar");
			addShortcut(AskmeGrocerySplashActivity.class, "Grocery");
		}

		private void addShortcut(Class<?> splash, String name) {
			Intent launch = new Intent(host.getApplicationContext(), splash);
			launch.setAction(Intent.ACTION_MAIN);
			// The launcher's install-shortcut broadcast. The "duplicate" extra set to false asks
			// the launcher not to add a second copy of an existing shortcut.
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(host, R.drawable.ic_launcher));
			shortcut.putExtra("duplicate", false);
			host.sendBroadcast(shortcut);
		}
	}
}
