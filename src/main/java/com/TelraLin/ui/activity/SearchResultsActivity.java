/*
 * Shows search results for one term and city in a ViewPager whose tabs depend on the app mode, and
 * lets the user refine the search from an overlay search panel. parseIntent reads the term, city
 * and wanted tab from either a view-action query string or intent extras. onCreate and onNewIntent
 * then build a SearchResultsAdapter from those fields, and every later change of term or city
 * builds a fresh adapter the same way. Typing sends one suggestion request at a time, guarded by
 * suggestionLoading, and onResponse hands the parsed suggestions back to the panel. In bazaar and
 * grocery modes a cursor loader on the cart provider drives the cart badge.
 */
package com.TelraLin.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.adapter.SearchResultsAdapter;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.model.SearchSuggestion;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.SuggestionRequest;
import com.TelraLin.provider.CartContract;
import com.TelraLin.provider.SuggestionItem;
import com.TelraLin.ui.customviews.SearchCoordinatorLayout;
import com.TelraLin.ui.customviews.SlidingTabLayout;
import com.crittercism.app.Crittercism;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity displays the search results page. It loads the results into the viewpager,
 * one tab per result type.
 */
public class SearchResultsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, ApiResponseListener {
    /**
     * Latest suggestion request; loadSuggestions replaces it on each call, and its responses
     * arrive in onResponse with request type 408.
     */
    ApiRequest searchRequest;
    SearchResultsAdapter adapter;
    ViewPager viewPager;
    Context activityContext;

    SearchCoordinatorLayout searchLayout;
    private TextView locationView;
    private TextView cartCountView;
    /**
     * Tab labels in pager order, filled by setupTabs from appMode; used both to size each adapter
     * and to turn a label into a pager position through indexOf.
     */
    ArrayList<String> tabs;
    /**
     * Current query and city; both are handed to each new SearchResultsAdapter at construction, so
     * changing either one means building and setting a new adapter.
     */
    String searchTerm;
    String city;
    /**
     * True while a suggestion request is in flight. QueryTextListener sets it before sending;
     * onResponse for type 408 and onError clear it, and while it is set further typing sends
     * nothing.
     */
    boolean suggestionLoading;

    TextView searchTermView;

    /**
     * Read once in onCreate, before setupTabs; it decides the tabs, cart visibility, the
     * suggestion tag and whether the cart loader runs.
     */
    private int appMode;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Set by parseIntent from the launching intent; the message is read only when this flag is
     * true, and both are used at the end of onCreate to record the open.
     */
    private boolean notificationLaunch = false;
    private String notificationMessage = null;


    private SlidingTabLayout tabLayout;

    /**
     * Holds the activity; registered in onResume and unregistered in onPause, so tab-change
     * broadcasts act only while this screen is in the foreground.
     */
    private BroadcastReceiver tabChangeReceiver = new ChangeTabsReceiver(this);

    public SearchResultsActivity() {
        suggestionLoading = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // parseIntent overwrites searchTerm and city from the new intent first, so the adapter
        // built next uses them; the tabs list from onCreate is kept.
        String selectedTab = parseIntent(intent);
        adapter = new SearchResultsAdapter(getSupportFragmentManager(), tabs, tabs.size(), searchTerm, city);
        viewPager.setAdapter(adapter);
        searchTermView.setText(searchTerm);
        locationView.setText(city);
        if (selectedTab != null)
            viewPager.setCurrentItem(tabs.indexOf(selectedTab));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srp_results_section);
        // Must be set before parseIntent runs, because parseIntent uses it for the default city
        // and for the invalid-search message.
        activityContext = this;
        appMode = AskMe.getInstance().getAppMode();
        localBroadcastManager = LocalBroadcastManager.getInstance(activityContext);

        Toolbar toolbar = (Toolbar) findViewById(R.id.srp_toolbar);

        searchTermView = (TextView) findViewById(R.id.srp_search_term);
        locationView = (TextView) findViewById(R.id.location_title);
        LinearLayout toolbarLayout = (LinearLayout) findViewById(R.id.layout_toolbar);

        tabLayout = (SlidingTabLayout) findViewById(R.id.content_switcher_tab);

        viewPager = (ViewPager) findViewById(R.id.srpViewPager);

        // setupTabs reads appMode and tabLayout, so both must already be assigned; the tabs it
        // fills are needed by the adapter built below.
        setupSearchView();
        setupTabs();

        // Runs before the adapter is built, because the adapter takes searchTerm and city, which
        // parseIntent sets.
        String selectedTab = parseIntent(getIntent());

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_back_button);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));

        // This local RelativeLayout hides the searchLayout field only inside onCreate; the field
        // stays the SearchCoordinatorLayout set by setupSearchView.
        RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(new SearchClickListener(this));

        cartCountView = (TextView) findViewById(R.id.tv_cart_count);
        RelativeLayout cartLayout = (RelativeLayout) findViewById(R.id.rl_cart_count);
        cartLayout.setOnClickListener(new CartClickListener(this));

        // Only listings mode hides the cart; bazaar and grocery show it, and onResume starts the
        // loader that fills its count.
        if (appMode == AskMe.MODE_LISTINGS) {
            cartLayout.setVisibility(View.GONE);
        } else if (appMode == AskMe.MODE_BAZAAR || appMode == AskMe.MODE_GROCERY) {
            cartLayout.setVisibility(View.VISIBLE);
        }

        adapter = new SearchResultsAdapter(getSupportFragmentManager(), tabs, tabs.size(), searchTerm, city);
        viewPager.setAdapter(adapter);

        tabLayout.setDistributeEvenly(true);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_indicator_color));
        // The tab strip is bound to the pager after the adapter is set, so it can build one tab
        // per adapter page.
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnTabChangeListeners(new TabChangeListener(this));

        toolbarLayout.setOnClickListener(new LocationClickListener(this));

        searchTermView.setText(searchTerm);
        locationView.setText(city);

        // With no tab named by the intent the pager opens on the first tab.
        if (selectedTab != null)
            viewPager.setCurrentItem(tabs.indexOf(selectedTab));
        else
            viewPager.setCurrentItem(0);

        if (notificationLaunch) {
            AppUtils.trackNotificationOpen(notificationMessage, "Search listing", activityContext);
        }
    }

    private void setupTabs() {
        tabs = new ArrayList<String>();

        // Listings mode gets two tabs with the strip visible, bazaar mode a single tab with the
        // strip hidden, and any other mode leaves the list empty.
        switch (appMode){
            case AskMe.MODE_LISTINGS:
                tabs.add("PLACES");
                tabs.add("DEALS");
                tabLayout.setVisibility(View.VISIBLE);
                break;
            case AskMe.MODE_BAZAAR:
                tabs.add("PRODUCTS");
                tabLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void setupSearchView() {
        searchLayout = (SearchCoordinatorLayout) findViewById(R.id.cl_search);
        searchLayout.setOnQueryTextListener(new QueryTextListener(this));
        searchLayout.setSearchViewListener(new SearchViewListener(this));
        searchLayout.setOnItemClickListener(new ItemClickListener(this));
    }

    private void loadSuggestions(String searchQuery) {

        // The factory result is cast to SuggestionRequest; the 408 passed here is the request type
        // that onResponse checks before parsing.
        searchRequest = ApiRequestFactory.create(activityContext, 408, "SEARCH_SUGGESTION_VOLLEY", this);
        ((SuggestionRequest) searchRequest).requestSuggestions(buildSuggestionQuery(searchQuery));

    }

    /**
     * Builds {"query":{"filters":{"q":[query],"city":[city],"tag":[tag]},"type":["suggestion"]}};
     * returns null if any put fails.
     */
    private JSONObject buildSuggestionQuery(String query) {

        // The city comes from the stored preference, falling back to "Delhi", not from the city
        // field shown on this screen.
        SharedPreferences cityPref = activityContext.getSharedPreferences("CurrentCityPrefData", Context.MODE_PRIVATE);
        String cityName = cityPref.getString("obtained_city", "Delhi");

        JSONObject mainObj = null;
        try {
            JSONArray q = new JSONArray().put(query);
            JSONArray city = new JSONArray().put(cityName);
            JSONArray tags = buildTypeTags();

            JSONObject filter = new JSONObject();
            filter.put("q", q);
            filter.put("city", city);
            filter.put("tag", tags);

            JSONArray type = new JSONArray().put("suggestion");

            JSONObject queryObject = new JSONObject();
            queryObject.put("filters", filter);
            queryObject.put("type", type);

            mainObj = new JSONObject();
            mainObj.put("query", queryObject);

            return mainObj;

        } catch (JSONException e) {
            Crittercism.logHandledException(e);
            mainObj = null;
        }

        return mainObj;
    }

    private JSONArray buildTypeTags(){
        JSONArray tags = new JSONArray();

        // Grocery and any other mode not listed fall through to "category".
        switch(appMode){
            case AskMe.MODE_LISTINGS:
                tags.put("outlet");
                break;
            case AskMe.MODE_BAZAAR:
                tags.put("products");
                break;
            default:
                tags.put("category");
        }
        return tags;
    }


    /**
     * Routes a tapped suggestion by the substring of its type. A type containing "outlet" opens
     * the place screen and finishes; failing that, one containing "products" opens the product
     * screen and finishes. Any other type makes the label the new search term in place. A null
     * suggestion is ignored entirely.
     */
    private void handleSuggestionTap(SuggestionItem suggestion) {
        String query = "";
        String tap = "";

        if (suggestion != null) {
            if (suggestion.getType() != null) {
                // "outlet" is tested first, so a type containing both words goes to the place
                // screen.
                if (suggestion.getType().contains("outlet")) {
                    tap = "outlet";
                    query = suggestion.getId();
                    Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(activityContext) + ", User tapped on place in Suggestion page  with id " + query);
                    Intent intent = new Intent(activityContext, PlaceDetailActivity.class);
                    intent.putExtra("id", suggestion.getId());
                    startActivity(intent);
                    // The id was recorded in the breadcrumb above; the name replaces it here so
                    // the analytics label below carries the place name.
                    query = suggestion.getName();
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    finish();
                } else if (suggestion.getType().contains("products")) {
                    Intent intent = new Intent(activityContext, ProductDetailActivity.class);
                    intent.putExtra("id", suggestion.getProductId());
                    intent.putExtra("searchFor", suggestion.getId());
                    intent.putExtra("source for page launch", "SearchSuggester:" + suggestion.getLabel());
                    startActivity(intent);

                    finish();
                } else {
                    query = suggestion.getLabel();
                    // An empty or null label leaves the current search unchanged but still records
                    // the breadcrumb and analytics.
                    if ((query != null) && query.length() > 0) {
                        // Stores the label in the "searchItem" preferences before rebuilding the
                        // pager with it.
                        SharedPreferences.Editor editor = getSharedPreferences("searchItem", 0).edit();
                        editor.putString("searchItemPref", query);
                        editor.apply();

                        searchTerm = query;
                        searchTermView.setText(searchTerm);
                        adapter = new SearchResultsAdapter(getSupportFragmentManager(), tabs, tabs.size(), searchTerm, city);
                        viewPager.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(activityContext) + ", User tapped on Search Suggestion keyword  " + query);

                    tap = "srp";
                }
            }

            // Analytics runs for every non-null suggestion, even after finish() has been called.
            // Example: label "pizza" in city Pune gives the event label "pizza,srp,Pune"; in the
            // products branch query and tap stay empty, so it starts ",,".
            String screenLabel = suggestion.getLabel() + "," + AppUtils.getCity(activityContext) + ",SearchResultsActivity";
            String eventLabel = query + "," + tap + "," + AppUtils.getCity(activityContext);

            AnalyticsTracker.trackSearch(activityContext, eventLabel, screenLabel, "SearchResultsActivity");
        }
    }

    /**
     * Logs the same cart click to three analytics sinks with the screen name and current app mode.
     */
    final void trackCartClick(){
        String appModeLabel = AppUtils.getAppMode();
        HashMap<String,String> params = new HashMap<>();
        params.put("Source screen", "SRP Page");
        params.put("App Mode", appModeLabel);
        ParamEventLogger.logEvent("V3 Cart Button clicked", params);

        AnalyticsTracker.track("V3 Cart Button clicked", params, activityContext);
        EventTracker.trackEvent("Cart Click", "V3 Cart Button clicked", "SRP Page", "Deal Details," + appModeLabel);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // initLoader reuses an existing loader with id 102 on later resumes instead of starting a
        // new query; other modes never start it.
        if (appMode == AskMe.MODE_BAZAAR || appMode == AskMe.MODE_GROCERY)
            getSupportLoaderManager().initLoader(102, null, this);
        localBroadcastManager.registerReceiver(tabChangeReceiver, new IntentFilter("com.TelraLin.action.CHANGE_TABS"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        localBroadcastManager.unregisterReceiver(tabChangeReceiver);
    }

    @Override
    public void onBackPressed() {
        // An open search panel consumes the first back press; only a second press leaves the
        // screen.
        if (searchLayout.isSearchOpen()) {
            searchLayout.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    final void openLocationPicker(){
        HashMap<String,String> params = new HashMap<>();
        params.put("Location Click", city + ",SRP Page");
        String appModeLabel = AppUtils.getAppMode();
        params.put("App Mode", appModeLabel);
        ParamEventLogger.logEvent("V3 Location Click", params);
        EventTracker.trackEvent("Location Click", "V3 Location Click", "Location Click",city + ",SRP Page,"+appModeLabel);

        Intent intent = new Intent(this, UserLocationActivity.class);
        // The result comes back in onActivityResult, which matches on the result code rather than
        // on this request code.
        startActivityForResult(intent, 302);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes are tested before the request code, so the voice branch for request 42 is
        // reached only when the result code matches none of the branches above it.
        if (resultCode == UserLocationActivity.RESULT_LOCATION_SELECTED) {

            String newCity = data.getExtras().getString("location_city");
            // A changed, non-empty city rebuilds the adapter; the same city or an empty one
            // changes nothing.
            if (newCity != null && newCity.length() != 0 && !city.equals(newCity)) {
                city = newCity;
                locationView.setText(city);
                adapter = new SearchResultsAdapter(getSupportFragmentManager(), tabs, tabs.size(), searchTerm, city);
                viewPager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == 206) {
            String newSearch = data.getExtras().getString("searchFor");
            // A new search term from the returned extras is applied the same way as a city change;
            // an equal or empty term is ignored.
            if (newSearch != null && newSearch.length() != 0 && !newSearch.equals(searchTerm)) {
                searchTerm = newSearch;
                searchTermView.setText(searchTerm);
                adapter = new SearchResultsAdapter(getSupportFragmentManager(), tabs, tabs.size(), searchTerm, city);
                viewPager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == 204) {
        } else if (requestCode == 42) {
            if (resultCode == RESULT_OK) {
                // Only the first recognizer result is used; it is placed in the search box without
                // submitting it.
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (result != null && result.size() > 0) {
                    String voiceSearchText = result.get(0);
                    if (!TextUtils.isEmpty(voiceSearchText)) {
                        searchLayout.setQuery(voiceSearchText, false);
                    }
                }
            }
        }
    }

    /**
     * Fills searchTerm and city and returns the tab label the intent asks for, or null. For a view
     * action the text after the last "?" is split on "&"; with no "?" the whole data string is
     * used. Example: "q=pizza&city=Pune&type=outlets" gives term "pizza", city "Pune" and tab
     * "PLACES". Other intents read the same values from extras.
     */
    protected String parseIntent(Intent intent) {
        String action = intent.getAction();
        Bundle bd = intent.getExtras();

        String city = null;
        String searchQ = null;
        String targetType = null;
        String selectedTab = null;

        SharedPreferences prefs = getSharedPreferences("CurrentCityPrefData", Context.MODE_PRIVATE);

        if (Intent.ACTION_VIEW.equals(action)) {
            String dataStr = intent.getDataString();
            if (dataStr != null) {
                try {
                    notificationLaunch = intent.getBooleanExtra("notification launch", false);
                    String queryString = dataStr.substring(dataStr.lastIndexOf("?") + 1);

                    if (queryString != null && queryString.trim().length() > 0) {
                        String[] params = queryString.split("&");

                        for (String param : params) {
                            // Each parameter is matched by substring in this order and its value
                            // is taken after its first "="; a later parameter with the same key
                            // overwrites an earlier one.
                            if (param.contains("q=")) {
                                searchQ = param.substring(param.indexOf("=") + 1);
                            } else if (param.contains("city=")) {
                                city = param.substring(param.indexOf("=") + 1);
                            } else if (param.contains("type=")) {
                                targetType = param.substring(param.indexOf("=") + 1);
                            }
                        }
                    }
                    if (notificationLaunch) {
                        notificationMessage = intent.getStringExtra("notification message");
                    }
                } catch (Exception e) {
                    Crittercism.logHandledException(e);
                }

            }
        } else {
            notificationLaunch = intent.getBooleanExtra("notification launch", false);
            // Extras supply defaults: the app city when no city is given, and type "all".
            city = bd.getString("location_city", AppUtils.getCity(activityContext));
            targetType = bd.getString("target Type", "all");
            searchQ = bd.getString("searchFor");
        }

        if (searchQ != null) {
            searchTerm = searchQ;
        } else {
            AppUtils.showMessage(activityContext, "Invalid search.");
            // finish() only schedules closing, so the city and tab below are still resolved.
            finish();
        }
        if (city != null) {
            this.city = city;
        } else {
            // With no city from the intent, the stored city is used, or "Delhi" if none was
            // stored.
            this.city = prefs.getString("obtained_city", "Delhi");
        }
        if (targetType != null) {
            // An unknown type leaves selectedTab null, so the caller shows the first tab.
            switch (targetType) {
                case "all":
                    selectedTab = "ALL";
                    break;
                case "outlets":
                    selectedTab = "PLACES";
                    break;
                case "products":
                    selectedTab = "PRODUCTS";
                    break;
                case "deals":
                    selectedTab = "DEALS";
                    break;
                case "ads":
                    selectedTab = "ADS";
                    break;
            }
        }

        return selectedTab;
    }

    @Override
    public void onResponse(String response, int requestType) {
        if (requestType == 408) {
            try {
                JSONObject object = new JSONObject(response);

                JSONArray resultsArray = object.getJSONArray("results");

                List<SearchSuggestion> suggestionList = new ArrayList<>();

                if (resultsArray.length() > 0) {
                    for (int j = 0; j < resultsArray.length(); j++) {
                        JSONArray itemArray = resultsArray.getJSONObject(j).getJSONArray("items");

                        //Cycle through items here.
                        for (int i = 0; i < itemArray.length(); i++) {
                            SearchSuggestion suggestionItem = new SearchSuggestion();

                            JSONObject item = itemArray.getJSONObject(i);
                            suggestionItem.setLabel(item.optString("label"));
                            suggestionItem.setType(item.optString("type"));

                            JSONObject data = item.getJSONObject("object");
                            suggestionItem.setCity(data.optString("city"));
                            suggestionItem.setId(data.optString("id"));
                            suggestionItem.setArea(data.optString("area"));
                            suggestionItem.setLongitude(data.optString("lon"));
                            suggestionItem.setLatitude(data.optString("lat"));
                            suggestionItem.setAddress(data.optString("address"));
                            suggestionItem.setOfferId(data.optString("offerId"));
                            suggestionItem.setDisplayLabel(item.optString("label"));

                            suggestionList.add(suggestionItem);
                        }

                    }

                    searchLayout.saveApiSuggestions(suggestionList);

                } else {
                    // An empty results array shows a toast and leaves the panel's earlier
                    // suggestions unchanged.
                    Toast.makeText(this, "No suggestions", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Crittercism.logHandledException(e);
            }
            suggestionLoading = false;
        }
    }

    @Override
    public void onError(VolleyError error) {
        suggestionLoading = false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every row of the cart provider, so the cursor's row count is the number of cart
        // items.
        return new CursorLoader(activityContext, CartContract.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Caps the badge at two characters. Example: 12 rows show "9+", 3 rows show "3", and 0
        // rows or a null cursor hide the badge while keeping its space.
        if(data != null) {
            int count = data.getCount();
            if (count > 9) {
                cartCountView.setVisibility(View.VISIBLE);
                cartCountView.setText("9+");
            } else if (count > 0) {
                cartCountView.setVisibility(View.VISIBLE);
                cartCountView.setText(""+count);
            } else {
                cartCountView.setVisibility(View.INVISIBLE);
            }
        }
        else
            cartCountView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Each listener is a static class holding the activity passed in, and calls back into its
     * members.
     */
    static class NavigationClickListener implements View.OnClickListener {
        private final SearchResultsActivity activity;

        NavigationClickListener(SearchResultsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Routes the toolbar arrow through onBackPressed, so an open search panel is closed
            // before the screen is left.
            activity.onBackPressed();
        }
    }

    static class SearchClickListener implements View.OnClickListener {
        private final SearchResultsActivity activity;

        SearchClickListener(SearchResultsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.searchLayout.openSearch();
        }
    }

    static class CartClickListener implements View.OnClickListener {
        private final SearchResultsActivity activity;

        CartClickListener(SearchResultsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Records the click before opening the cart screen.
            activity.trackCartClick();
            activity.startActivity(new Intent(activity, CartActivity.class));
        }
    }

    static class LocationClickListener implements View.OnClickListener {
        private final SearchResultsActivity activity;

        LocationClickListener(SearchResultsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.openLocationPicker();
        }
    }

    /** Leaves a breadcrumb of the tab the user moved to. */
    static class TabChangeListener implements SlidingTabLayout.TabChangeListener {
        private final SearchResultsActivity activity;

        TabChangeListener(SearchResultsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTabChanged(int position) {
            // The position indexes the tabs list, which matches the pager order the strip was
            // built from.
            Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(activity) + ", User moved to tab " + activity.tabs.get(position));
        }
    }

    /** Shows the tab whose label the broadcast carries in "tab". */
    static class ChangeTabsReceiver extends BroadcastReceiver {
        private final SearchResultsActivity activity;

        ChangeTabsReceiver(SearchResultsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A label not in tabs, or a missing extra, gives -1 and leaves the current tab
            // unchanged.
            int position = activity.tabs.indexOf(intent.getStringExtra("tab"));
            if (position >= 0) {
                activity.viewPager.setCurrentItem(position);
            }
        }
    }

    /** Typing asks for suggestions, one request at a time; a submitted term is searched here. */
    static class QueryTextListener implements SearchCoordinatorLayout.QueryTextListener {
        private final SearchResultsActivity activity;

        QueryTextListener(SearchResultsActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returns false without sending a request while one is pending or the text is empty;
            // text typed during a pending request triggers no request of its own.
            if (activity.suggestionLoading || TextUtils.isEmpty(newText)) {
                return false;
            }
            activity.suggestionLoading = true;
            activity.loadSuggestions(newText);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // A submitted term replaces the search and rebuilds the pager with it; returning false
            // leaves further handling of the submit to the search panel.
            activity.searchTerm = query;
            activity.searchTermView.setText(query);
            activity.adapter = new SearchResultsAdapter(activity.getSupportFragmentManager(), activity.tabs, activity.tabs.size(), query, activity.city);
            activity.viewPager.setAdapter(activity.adapter);
            return false;
        }
    }

    /**
     * Ignores the activity it is given; both callbacks do nothing.
     */
    static class SearchViewListener implements SearchCoordinatorLayout.SearchViewListener {
        SearchViewListener(SearchResultsActivity activity) {
        }

        @Override
        public void onSearchViewShown() {
        }

        @Override
        public void onSearchViewClosed() {
        }
    }

    static class ItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchResultsActivity activity;

        ItemClickListener(SearchResultsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SuggestionItem item = activity.searchLayout.getSuggestion(position);
            // The tapped suggestion is saved in the panel before handling, because handling may
            // finish the activity.
            activity.searchLayout.saveSuggestion(item);
            activity.handleSuggestionTap(item);
        }
    }
}
