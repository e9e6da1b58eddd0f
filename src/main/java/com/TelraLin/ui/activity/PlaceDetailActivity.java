/*
 * Shows the detail screen for one place. It takes a place id from a view URI or from extras,
 * requests the place through the request factory, parses the JSON reply into a PlaceDetail, and
 * fills the cover, address, contact, three horizontal media lists and description sections from
 * it. The activity is the response listener for both the place request (code 409) and search
 * suggestion requests (code 408), and onResponse branches on that code, while onError shows a
 * retry panel. A search overlay fetches suggestions as the user types and opens product or listing
 * search depending on the app mode read in onCreate. In cart modes a cursor loader on the cart
 * provider keeps the toolbar badge count current.
 */
package com.TelraLin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.adapter.CatalogueAdapter;
import com.TelraLin.adapter.YouTubeAdapter;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.helper.BackNavigator;
import com.TelraLin.model.ItemCatalogue;
import com.TelraLin.model.PlaceDetail;
import com.TelraLin.model.SearchSuggestion;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.PlaceDetailRequest;
import com.TelraLin.network.SuggestionRequest;
import com.TelraLin.provider.CartContract;
import com.TelraLin.provider.SuggestionItem;
import com.TelraLin.ui.customviews.SearchCoordinatorLayout;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;
import com.squareup.picasso.Picasso;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the loader callbacks used for the cart badge, an empty click handler, and the network
 * callback that receives replies for both request codes created here.
 */
public class PlaceDetailActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
        ApiResponseListener {

    /**
     * Holds the activity itself. It is set in onCreate before any adapter, preference or request
     * is created from it.
     */
    Context context;

    Toolbar toolbar;
    TextView toolbarTitle;
    ImageView drawerMenuIcon, backButton;
    FrameLayout backActionLayout;
    RelativeLayout cartCountLayout, searchButtonLayout;
    TextView cartCountView;
    SearchCoordinatorLayout searchLayout;

    RelativeLayout supportLayout;

    /**
     * Filled from the "searchFor" extra and used as the toolbar title. onActivityResult overwrites
     * it with the saved search term. handleSuggestionClick declares a local of the same name, so
     * that method leaves this field untouched.
     */
    String searchQuery;

    /**
     * Replaced by a new request object on every fetchSuggestions call.
     */
    ApiRequest suggestionRequest;

    LinearLayout coverLayout;
    ImageView placeImage;
    TextView placeNameView;
    RatingBar ratingBar;

    RelativeLayout locationLayout;
    TextView addressView;
    LinearLayout locationIconLayout;

    LinearLayout contactLayout;
    TextView phoneLabel, phoneNumberView;
    TextView emailLabel, emailView;

    LinearLayout catalogueLayout, menuCatalogueLayout,youTubeCatalogueLayout;
    RecyclerView catalogueList, menuCatalogueList, youTubeCatalogueList;
    LinearLayoutManager catalogueLayoutManager, menuLayoutManager,youTubeLayoutManager;
    /**
     * These lists are the same instances handed to the adapters in onCreate. bindPlaceDetail
     * clears and refills them in place rather than reassigning them, so the adapters see the new
     * content.
     */
    ArrayList<ItemCatalogue> catalogueItems, menuItems, youTubeItems;
    CatalogueAdapter catalogueAdapter, menuCatalogueAdapter;
    YouTubeAdapter youTubeAdapter;

    LinearLayout descriptionLayout;
    TextView descriptionView;

    RelativeLayout callNowLayout;

    RelativeLayout progressLayout;
    CircularProgressView progressView;

    RelativeLayout errorLayout;
    ImageView errorImage;
    TextView errorTitle, errorSubTitle, retryButton;

    SharedPreferences cityPrefs;

    /**
     * Starts empty and can become null when the "id" extra is absent. onCreate fetches only when
     * it is non-null and non-empty.
     */
    String placeId = "";
    /**
     * Allows only one suggestion request in flight. SearchQueryListener sets it, and it is cleared
     * when a 408 reply has been handled or when any request fails.
     */
    boolean isLoading = false;

    /**
     * Replaced on each parsed place reply. The location and call listeners read it when tapped.
     */
    PlaceDetail placeDetail;

    ApiRequest placeDetailRequest;
    /**
     * Read once in onCreate. It decides the cart badge, the search screen that launchSearch opens,
     * and the tag sent with suggestion requests.
     */
    int appMode;

    /**
     * When set, exitScreen hands back navigation to BackNavigator, and a place reply records the
     * notification open.
     */
    private boolean notificationLaunch = false;
    private String notificationMessage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_detail);

        progressView = (CircularProgressView) findViewById(R.id.progress_view);

        this.context = this;

        appMode = AskMe.getInstance().getAppMode();

        // Lists and adapters are built before the views so initCatalogueViews can attach the
        // adapters right away.
        catalogueItems = new ArrayList<>();
        catalogueAdapter = new CatalogueAdapter(context, catalogueItems);
        menuItems = new ArrayList<>();
        menuCatalogueAdapter = new CatalogueAdapter(context, menuItems);
        youTubeItems = new ArrayList<>();
        youTubeAdapter = new YouTubeAdapter(context, youTubeItems);

        cityPrefs = getSharedPreferences("CurrentCityPrefData", Context.MODE_PRIVATE);

        // Must run before the title is chosen and before the fetch check below, because it sets
        // searchQuery and placeId.
        handleIntent(getIntent());

        supportLayout = (RelativeLayout) findViewById(R.id.rl_support_layout);
        // initErrorViews and initProgressView must finish before fetchPlaceDetail, which toggles
        // both layouts and supportLayout.
        initHeaderViews();
        initSearchView();
        initCoverViews();
        initLocationViews();
        initContactViews();
        initCatalogueViews();
        initDescriptionViews();
        initCallButton();
        initProgressView();
        initErrorViews();
        // For example, an intent with "searchFor" = "cafes" titles the screen "cafes", and an
        // absent or empty extra gives "Outlet".
        if (AppUtils.isEmpty(searchQuery)) {
            toolbarTitle.setText("Outlet");
        } else {
            toolbarTitle.setText(searchQuery);
        }

        Log.d("PlaceDetailActivity", "location id - " + placeId);
        // Without an id no request is made, and the screen keeps its unfilled layout.
        if (placeId != null && placeId.length() > 0) {
            fetchPlaceDetail();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // app modes 601 and 602 show the cart
        if (appMode == AskMe.MODE_BAZAAR || appMode == AskMe.MODE_GROCERY) {
            // initLoader reuses the loader already registered under id 104 on later resumes
            // instead of creating a new query.
            getSupportLoaderManager().initLoader(104, null, this);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Hides the progress overlay when the screen stops. A reply that arrives later still sets
        // visibility in onResponse.
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // An open search is only closed; otherwise exitScreen leaves the screen.
        if (searchLayout.isSearchOpen()) {
            searchLayout.closeSearch();
        } else {
            exitScreen();
        }
    }

    /**
     * Finds the toolbar views and wires the back, search and cart taps. The drawer icon is hidden
     * and the back arrow shown. The cart badge is hidden in listings mode and shown in bazaar and
     * grocery modes; other modes keep the layout's own visibility.
     */
    private void initHeaderViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        drawerMenuIcon = (ImageView) findViewById(R.id.iv_drawer_menu);
        drawerMenuIcon.setVisibility(View.GONE);

        backButton = (ImageView) findViewById(R.id.iv_back_btn);
        backButton.setVisibility(View.VISIBLE);
        backActionLayout = (FrameLayout) findViewById(R.id.fl_drawer_back_action);
        backActionLayout.setOnClickListener(new BackClickListener(this));

        searchButtonLayout = (RelativeLayout) findViewById(R.id.rl_search);
        searchButtonLayout.setOnClickListener(new SearchClickListener(this));

        cartCountView = (TextView) findViewById(R.id.tv_cart_count);
        cartCountLayout = (RelativeLayout) findViewById(R.id.rl_cart_count);
        cartCountLayout.setOnClickListener(new CartClickListener(this));

        if (appMode == AskMe.MODE_LISTINGS) {
            cartCountLayout.setVisibility(View.GONE);
        } else if (appMode == AskMe.MODE_BAZAAR ||
                appMode == AskMe.MODE_GROCERY) {
            cartCountLayout.setVisibility(View.VISIBLE);
        }

    }

    private void initSearchView() {
        searchLayout = (SearchCoordinatorLayout) findViewById(R.id.cl_search);
        searchLayout.setOnQueryTextListener(new SearchQueryListener(this));
        searchLayout.setSearchViewListener(new SearchViewListener(this));
        searchLayout.setOnItemClickListener(new SuggestionItemListener(this));
    }

    /**
     * Bazaar mode opens product search and listings mode opens search results, and other modes
     * such as grocery do nothing. Both targets get the term as "searchFor" plus a source label,
     * e.g. "shoes" gives "SRP:shoes".
     */
    private void launchSearch(String query) {
        if (appMode == AskMe.MODE_BAZAAR) {
            Intent intent = new Intent(this, ProductSearchActivity.class);
            intent.putExtra("searchFor", query);
            intent.putExtra("source for page launch", "SRP:" + query);
            startActivity(intent);
        } else if (appMode == AskMe.MODE_LISTINGS) {
            Intent intent = new Intent(this, SearchResultsActivity.class);
            intent.putExtra("searchFor", query);
            intent.putExtra("source for page launch", "SRP:" + query);
            startActivity(intent);
        }
    }

    /**
     * Creates a request with code 408 and this activity as listener, so the reply comes back
     * through onResponse or onError. The cast expects the factory to return a SuggestionRequest
     * for that code.
     */
    private void fetchSuggestions(String queryString) {
        suggestionRequest = ApiRequestFactory.create(context,
                408, "SEARCH_SUGGESTION_VOLLEY", this);
        ((SuggestionRequest) suggestionRequest).requestSuggestions(buildSuggestionRequest(queryString));
    }

    /**
     * Builds the suggestion body. For example, "pizza" in listings mode with no saved city gives
     * {"query":{"filters":{"q":["pizza"],"city":["Delhi"],"tag":["outlet"]},"type":["suggestion"]}}.
     * On a JSONException it logs the error and returns null.
     */
    private JSONObject buildSuggestionRequest(String queryString) {
        JSONObject result = null;
        SharedPreferences sharedPreferences = context.getSharedPreferences("CurrentCityPrefData", Context.MODE_PRIVATE);
        String city = sharedPreferences.getString("obtained_city", "Delhi");

        try {
            JSONObject filters = new JSONObject();
            filters.put("q", new JSONArray().put(queryString));
            filters.put("city", new JSONArray().put(city));
            filters.put("tag", getSearchTypes());

            JSONObject query = new JSONObject();
            query.put("filters", filters);
            query.put("type", new JSONArray().put("suggestion"));

            result = new JSONObject();
            result.put("query", query);

        } catch (JSONException e) {
            Crittercism.logHandledException(e);
            result = null;
        }

        return result;
    }

    /**
     * Each mode sends one tag: listings sends "outlet", bazaar sends "products", and grocery and
     * every other mode fall through to "category".
     */
    private JSONArray getSearchTypes() {
        JSONArray arr = new JSONArray();
        switch (appMode) {
            case AskMe.MODE_LISTINGS:
                arr.put("outlet");
                break;

            case AskMe.MODE_BAZAAR:
                arr.put("products");
                break;

            default:
                arr.put("category");
                break;
        }

        return arr;
    }

    /**
     * Branches on the suggestion type by substring, checking "outlet" first. An outlet opens a new
     * place screen for its id and finishes this one, so back does not return here. A product opens
     * the product screen. Any other type saves its label under "searchItemPref" in "searchItem",
     * the key onActivityResult reads back, then searches when the network is up. A null item does
     * nothing. A null type skips navigation but is still tracked, with empty query and click type.
     */
    private void handleSuggestionClick(SuggestionItem item) {

        String searchQuery = "";
        String clickType = "";

        if (item != null) {
            if (item.getType() != null) {
                if (item.getType().contains("outlet")) {
                    Intent placeIntent;
                    clickType = "outlet";
                    String place_id = item.getId();
                    Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context) + ", User tapped on place in Suggestion page  with id " + place_id);
                    placeIntent = new Intent(context, PlaceDetailActivity.class);
                    placeIntent.putExtra("id", item.getId());
                    startActivity(placeIntent);
                    searchQuery = item.getName();
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

                    finish();


                } else if (item.getType().contains("products")) {
                    // The product id goes in "id" and the suggestion id in "searchFor". This
                    // branch leaves searchQuery and clickType as empty strings for the tracking
                    // below.
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("id", item.getProductId());
                    intent.putExtra("searchFor", item.getId());
                    intent.putExtra("source for page launch", "SearchSuggester:" + item.getLabel());
                    intent.putExtra("source for page launch", "SearchSuggester:" + item.getLabel());
                    startActivity(intent);
                    finish();
                } else {
                    clickType = "srp";
                    searchQuery = item.getLabel();
                    if (searchQuery != null && searchQuery.length() > 0) {
                        SharedPreferences searchPreference = getSharedPreferences("searchItem", 0);
                        SharedPreferences.Editor editor = searchPreference.edit();
                        editor.putString("searchItemPref", searchQuery);
                        editor.apply();
                        if (AppUtils.isNetworkAvailable(context)) {
                            launchSearch(searchQuery);
                        }

                    }
                    Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context) + ", User tapped on Search Suggestion keyword  " + searchQuery);
                }
            }

            // Comma-joined tracking fields. For example, an outlet named "Cafe" gives data
            // "Cafe,outlet,<uaId>".
            String _label = item.getLabel() + "," + AppUtils.getUaId(context) + "," + "PlaceDetailActivity";
            String data = searchQuery + "," + clickType + "," + AppUtils.getUaId(context);
            AnalyticsTracker.trackSearch(context, data, _label, "PlaceDetailActivity");
        }
    }

    /**
     * The local appMode string shadows the int field. One click is logged to three trackers, and
     * the last one packs screen and mode into one label, e.g. "Place Details,<mode>".
     */
    final void trackCartClick() {
        String appMode = AppUtils.getAppMode();
        HashMap<String, String> param = new HashMap<>();
        param.put("Source screen", "Place Details");
        param.put("App Mode", appMode);

        ParamEventLogger.logEvent("V3 Cart Button clicked", param);
        AnalyticsTracker.track("V3 Cart Button clicked", param,context);
        EventTracker.trackEvent("Cart Click", "V3 Cart Button clicked", "Source screen", "Place Details," + appMode);
    }

    private void initCoverViews() {
        coverLayout = (LinearLayout) findViewById(R.id.llCover);
        placeImage = (ImageView) findViewById(R.id.ivPlaceImage);
        placeNameView = (TextView) findViewById(R.id.tvPlaceName);
        ratingBar = (RatingBar) findViewById(R.id.rbUserRating);
    }

    private void initLocationViews() {
        locationLayout = (RelativeLayout) findViewById(R.id.rlLocation);
        addressView = (TextView) findViewById(R.id.tvAddress);
        locationIconLayout = (LinearLayout) findViewById(R.id.llLocationIcon);
        // The map icon opens the place's coordinates, and bindPlaceDetail shows it only when both
        // coordinates exist.
        locationIconLayout.setOnClickListener(new LocationIconClickListener(this));
    }

    private void initContactViews() {
        contactLayout = (LinearLayout) findViewById(R.id.llContact);
        phoneLabel = (TextView) findViewById(R.id.tvPhone);
        phoneNumberView = (TextView) findViewById(R.id.tvPhoneNumber);
        emailLabel = (TextView) findViewById(R.id.tvEmail);
        emailView = (TextView) findViewById(R.id.tvEmailId);

    }

    /**
     * Sets up three horizontal lists wired to the adapters made in onCreate. Each uses
     * setHasFixedSize(false), so its size may change as the content changes.
     */
    private void initCatalogueViews() {
        catalogueLayout = (LinearLayout) findViewById(R.id.llCatalogue);
        catalogueList = (RecyclerView) findViewById(R.id.rvCatalogue);
        catalogueLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        catalogueList.setLayoutManager(catalogueLayoutManager);
        catalogueList.setHasFixedSize(false);
        catalogueList.setAdapter(catalogueAdapter);

        menuCatalogueLayout = (LinearLayout) findViewById(R.id.llMenuCatalogue);
        menuCatalogueList = (RecyclerView) findViewById(R.id.rvCatalogueForMenu);
        menuLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        menuCatalogueList.setLayoutManager(menuLayoutManager);
        menuCatalogueList.setHasFixedSize(false);
        menuCatalogueList.setAdapter(menuCatalogueAdapter);


        youTubeCatalogueLayout = (LinearLayout) findViewById(R.id.llYouTubeCatalogue);
        youTubeCatalogueList = (RecyclerView) findViewById(R.id.rvCatalogueForYouTube);
        youTubeLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        youTubeCatalogueList.setLayoutManager(youTubeLayoutManager);
        youTubeCatalogueList.setHasFixedSize(false);
        youTubeCatalogueList.setAdapter(youTubeAdapter);
    }

    private void initDescriptionViews() {
        descriptionLayout = (LinearLayout) findViewById(R.id.llDescription);
        descriptionView = (TextView) findViewById(R.id.tvDescription);
    }

    private void initCallButton() {
        callNowLayout = (RelativeLayout) findViewById(R.id.rlCallNow);
        callNowLayout.setOnClickListener(new CallNowClickListener(this));
    }

    private void initProgressView() {
        progressLayout = (RelativeLayout) findViewById(R.id.rlProgressBar);
        progressLayout.setOnClickListener(new ProgressClickListener(this));
    }

    /**
     * Shows the progress overlay, hides the error panel and the content, then sends a request with
     * code 409 for the current placeId. It is called from onCreate, onNewIntent and the retry
     * button, and the reply arrives in onResponse or onError.
     */
    final void fetchPlaceDetail() {
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        supportLayout.setVisibility(View.GONE);

        progressView.setIndeterminate(true);
        progressView.setColor(getResources().getColor(R.color.askme_blue));
        progressView.startAnimation();

        placeDetailRequest = ApiRequestFactory.create(context,
                409, "PLACE_DETAIL_VOLLEY", this);
        ((PlaceDetailRequest) placeDetailRequest).fetch(placeId);
    }

    /**
     * Empty; every view here gets its own listener object instead.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * A notification launch goes back through BackNavigator. Otherwise the screen finishes with
     * the reverse slide animation, which overridePendingTransition applies to that finish.
     */
    public void exitScreen() {
        if (notificationLaunch) {
            BackNavigator.navigateBack(this);

        } else {
            finish();
            overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
        }

    }

    /**
     * Re-reads the new intent and refetches. Unlike onCreate, there is no check on placeId before
     * fetching. getIntent() is not updated here, so it still returns the first intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
        fetchPlaceDetail();
    }

    /**
     * For a VIEW intent with data, the id is the text after the last "/", e.g. ".../place/12345"
     * gives "12345". A blank tail leaves placeId unchanged, and this path does not set
     * searchQuery. The notification message is read only when the launch flag is set and the tail
     * is not blank. Any exception is logged and ignored. Other intents read the id, search term
     * and flag from extras.
     */
    protected void handleIntent(Intent intent) {
        String action = intent.getAction();
        String dataString = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && dataString != null) {
            try {
                notificationLaunch = intent.getBooleanExtra("notification launch", false);
                String paramsString = dataString.substring(dataString
                        .lastIndexOf("/") + 1);
                if (paramsString != null && paramsString.trim().length() > 0) {
                    if (notificationLaunch) {
                        notificationMessage = intent.getStringExtra("notification message");
                    }
                    placeId = paramsString;

                }
            } catch (Exception e) {
                Crittercism.logHandledException(e);
            }
        } else {
            notificationLaunch = intent.getBooleanExtra("notification launch", false);
            placeId = intent.getStringExtra("id");
            searchQuery = intent.getStringExtra("searchFor");
        }
    }

    /**
     * Result codes 206 and 204 are checked whatever the request code was. Each reads the term last
     * saved by handleSuggestionClick, searches for it and finishes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 206) {
            SharedPreferences voiceSearchPreference = context.getSharedPreferences("searchItem", 0);
            searchQuery = voiceSearchPreference.getString("searchItemPref", "");
            launchSearch(searchQuery);
            finish();
        }
        if (resultCode == 204) {
            SharedPreferences voiceSearchPreference = context.getSharedPreferences("searchItem", 0);
            searchQuery = voiceSearchPreference.getString("searchItemPref", "");
            launchSearch(searchQuery);
            finish();
        }

        // 42 is the voice search request
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            // Only the first recognition result is used. It is put into the search field without
            // submitting it.
            ArrayList<String> texts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            if (texts != null && texts.size() > 0) {
                String spokenText = texts.get(0);
                if (!TextUtils.isEmpty(spokenText)) {
                    searchLayout.setQuery(spokenText, false);
                }
            }
        }
    }

    /**
     * For either code the progress overlay is hidden and the content shown. A place reply is
     * parsed and bound when placeDetail is set. A suggestion reply is flattened into one list and
     * clears isLoading even when parsing fails.
     */
    @Override
    public void onResponse(String response, int requesCode) {

        progressLayout.setVisibility(View.GONE);
        supportLayout.setVisibility(View.VISIBLE);

        if (requesCode == 409) {
            if (notificationLaunch) {
                AppUtils.trackNotificationOpen(notificationMessage, "place detail", context);
            }
            parsePlaceDetail(response);
            if (placeDetail != null) {
                bindPlaceDetail();
            }
        } else if (requesCode == 408) {

            try {
                // The reply holds "results" groups, each with an "items" array. Items from all
                // groups are added in order, so two groups of 3 and 2 items give 5 suggestions. An
                // item without an "object" throws, and that reply's suggestions are not saved.
                JSONObject respone = new JSONObject(response);
                JSONArray resultArray = respone.getJSONArray("results");
                List<SearchSuggestion> ApiSuggestions = new ArrayList<SearchSuggestion>();
                if (resultArray.length() > 0) {
                    int categoryCount = resultArray.length();
                    for (int j = 0; j < categoryCount; j++) {
                        JSONArray itemArray = resultArray.getJSONObject(j).getJSONArray("items");
                        int itemCount = itemArray.length();
                        for (int i = 0; i < itemCount; i++) {
                            SearchSuggestion suggestion = new SearchSuggestion();
                            JSONObject e = itemArray.getJSONObject(i);
                            suggestion.setLabel(e.optString("label"));
                            suggestion.setType(e.optString("type"));
                            JSONObject object = e.getJSONObject("object");
                            suggestion.setCity(object.optString("city"));
                            suggestion.setId(object.optString("id"));
                            suggestion.setArea(object.optString("area"));
                            suggestion.setLongitude(object.optString("lon"));
                            suggestion.setLatitude(object.optString("lat"));
                            suggestion.setAddress(object.optString("address"));
                            suggestion.setOfferId(object.optString("offerId"));
                            suggestion.setDisplayLabel(e.optString("label"));
                            ApiSuggestions.add(suggestion);
                        }
                    }
                    // Hands the whole parsed batch to the search overlay, and only when at least
                    // one group was returned.
                    searchLayout.saveApiSuggestions(ApiSuggestions);
                } else {
                    Toast.makeText(this, "No suggestions", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                Crittercism.logHandledException(e1);
            }
            isLoading = false;
        }
    }

    /**
     * Any failure, from a place or a suggestion request, hides progress and content and shows the
     * error panel. No-connection and network errors get the no-internet art, and timeouts reuse
     * the server error text. Error types not listed keep the panel's earlier texts and retry
     * handler.
     */
    @Override
    public void onError(VolleyError error) {

        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        supportLayout.setVisibility(View.GONE);

        isLoading = false;
        if (error instanceof NetworkError) {
            showErrorState(R.drawable.ic_no_internet, R.string.title_no_network_try_again,
                    R.string.desc_no_network_try_again, "RETRY");
        } else if (error instanceof ServerError) {
            showErrorState(R.drawable.ic_something_went_wrong, R.string.title_something_went_wrong,
                    R.string.server_error, "RETRY");
        } else if (error instanceof AuthFailureError) {
            showErrorState(R.drawable.ic_something_went_wrong, R.string.title_something_went_wrong,
                    R.string.auth_error, "RETRY");
        } else if (error instanceof ParseError) {
            showErrorState(R.drawable.ic_something_went_wrong, R.string.title_something_went_wrong,
                    R.string.parse_error, "RETRY");
        } else if (error instanceof NoConnectionError) {
            showErrorState(R.drawable.ic_no_internet, R.string.title_no_network_try_again,
                    R.string.desc_no_network_try_again, "RETRY");
        } else if (error instanceof TimeoutError) {
            showErrorState(R.drawable.ic_something_went_wrong, R.string.title_something_went_wrong,
                    R.string.server_error, "RETRY");
        }
        Crittercism.logHandledException(error);
    }

    /**
     * A null response changes nothing. Text that is not JSON throws before placeDetail is
     * replaced, so the earlier value stays. optString with a null default gives null for absent
     * keys, which the empty checks in bindPlaceDetail treat as missing. The media lists are set
     * only when "media" has entries.
     */
    private void parsePlaceDetail(String response) {
        JSONObject jsonObject;

        if (response != null) {
            try {
                jsonObject = new JSONObject(response);
                placeDetail = new PlaceDetail();
                if (jsonObject != null && jsonObject.length() > 0) {
                    placeDetail.setAddress(jsonObject.optString("address", null));
                    placeDetail.setArea(jsonObject.optString("area", null));
                    placeDetail.setBusinessType(jsonObject.optString("businessType", null));
                    placeDetail.setCity(jsonObject.optString("city", null));
                    placeDetail.setCountry(jsonObject.optString("country", null));
                    placeDetail.setPinCode(jsonObject.optString("pinCode", null));
                    placeDetail.setState(jsonObject.optString("state", null));
                    placeDetail.setUserRating(jsonObject.optString("userrating", null));
                    placeDetail.setLatitude(jsonObject.optString("latitude", null));
                    placeDetail.setLongitude(jsonObject.optString("longitude", null));
                    placeDetail.setImageUrl(jsonObject.optString("imageUrl", null));

                    JSONObject company = jsonObject.optJSONObject("company");
                    if (company != null) {
                        placeDetail.setCompanyName(company.optString("name", null));
                        placeDetail.setCompanyDescription(company.optString("description", null));
                    }

                    JSONObject contact = jsonObject.optJSONObject("contact");
                    if (contact != null) {
                        placeDetail.setContactName(contact.optString("name", null));
                        placeDetail.setContactMobile(contact.optString("mobile", null));
                        placeDetail.setContactEmail(contact.optString("email", null));
                    }

                    JSONArray jArrayMedia = jsonObject.optJSONArray("media");

                    if (jArrayMedia != null && jArrayMedia.length() > 0) {
                        ArrayList<ItemCatalogue> mediaItems = new ArrayList<>();
                        ArrayList<ItemCatalogue> eventMediaItems = new ArrayList<>();
                        ArrayList<ItemCatalogue> youTubeLink = new ArrayList<>();
                        // Media is sorted by a case-insensitive type match. For example,
                        // "location-image", "Menu-Image" and "Other" entries give one catalogue
                        // item, one menu item and no video, and unknown types are dropped.
                        for (int i = 0; i < jArrayMedia.length(); i++) {
                            JSONObject jObject1 = jArrayMedia.optJSONObject(i);
                            String type = jObject1.optString("type", null);
                            if (type != null && type.equalsIgnoreCase("Location-Image")) {
                                mediaItems.add(new ItemCatalogue(jObject1.optString("url", null), type));
                            }
                            if (type != null && type.equalsIgnoreCase("Menu-Image")) {
                                eventMediaItems.add(new ItemCatalogue(jObject1.optString("url", null), type));
                            }
                            if (type != null && type.equalsIgnoreCase("YouTube-Link")) {
                                youTubeLink.add(new ItemCatalogue(jObject1.optString("url", null), type));
                            }
                        }
                        placeDetail.setMenuItems(eventMediaItems);
                        placeDetail.setCatalogueItems(mediaItems);
                        placeDetail.setYouTubeItems(youTubeLink);

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crittercism.logHandledException(e);
            }
        }
    }

    /**
     * Fills the views from placeDetail, hiding the sections that have no data. The image loads
     * through Picasso under the tag "placeDetail", with the placeholder shown while loading and on
     * failure.
     */
    private void bindPlaceDetail() {
        if (!AppUtils.isEmpty(placeDetail.getImageUrl())) {
            Picasso
                    .with(context)
                    .load(placeDetail.getImageUrl())
                    .tag("placeDetail")
                    .error(R.drawable.place_holder)
                    .placeholder(R.drawable.place_holder)
                    .into(placeImage);
        } else {
            placeImage.setImageResource(R.drawable.place_holder);
        }

        placeNameView.setText(placeDetail.getName());

        // The rating text must parse as a float, e.g. "4.5" shows four and a half stars.
        // Non-numeric text hides the bar instead.
        if (!AppUtils.isEmpty(placeDetail.getUserRating())) {
            try {
                ratingBar.setRating(Float.parseFloat(placeDetail.getUserRating()));
                ratingBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ratingBar.setVisibility(View.GONE);
                Crittercism.logHandledException(e);
            }
        } else {
            ratingBar.setVisibility(View.GONE);
        }

        String city = placeDetail.getCity();
        String pinCode = placeDetail.getPinCode();
        String orState = placeDetail.getState();
        String country = placeDetail.getCountry();
        String area = placeDetail.getArea();

        // Country alone does not show the address. For example, city "Pune", pin "411001", state
        // "MH", country "India" and area "Baner" give "Pune, 411001,\nMH - India, Baner", and each
        // empty part is skipped.
        if (AppUtils.isEmpty(city) && AppUtils.isEmpty(pinCode) && AppUtils.isEmpty(orState) && AppUtils.isEmpty(area)) {
            locationLayout.setVisibility(View.GONE);
        } else {
            String address = "";

            if (!AppUtils.isEmpty(city)) {
                address = city + ", ";
            }

            if (!AppUtils.isEmpty(pinCode)) {
                address += pinCode + ",";
            }

            if (!AppUtils.isEmpty(orState)) {
                address += "\n" + orState;
            }

            if (!AppUtils.isEmpty(country)) {
                address += " - " + country;
            }

            if (!AppUtils.isEmpty(area)) {
                address += ", " + area;
            }

            addressView.setText(address);
        }

        // Both coordinates must be non-null, since the map intent joins them into one position
        // string.
        if (placeDetail.getLatitude() != null && placeDetail.getLongitude() != null) {
            locationIconLayout.setVisibility(View.VISIBLE);
        } else {
            locationIconLayout.setVisibility(View.GONE);
        }

        String phone = placeDetail.getPhone();
        String email = placeDetail.getEmail();
        // The whole contact block is hidden when both values are empty. Otherwise only the empty
        // row's label and value are hidden.
        if (AppUtils.isEmpty(phone) && AppUtils.isEmpty(email)) {
            contactLayout.setVisibility(View.GONE);
        } else {
            if (AppUtils.isEmpty(phone)) {
                phoneLabel.setVisibility(View.GONE);
                phoneNumberView.setVisibility(View.GONE);
            } else {
                phoneNumberView.setText(phone);
            }

            if (AppUtils.isEmpty(email)) {
                emailLabel.setVisibility(View.GONE);
                emailView.setVisibility(View.GONE);
            } else {
                emailView.setText(email);
            }
        }

        if (placeDetail != null) {
            // An earlier reply's items are replaced, and the attached adapters are told.
            catalogueItems.clear();
            menuItems.clear();
            youTubeItems.clear();
            //if catalogue has at least two images
            if (placeDetail.getCatalogueItems() != null && placeDetail.getCatalogueItems().size() > 1) {
                catalogueLayout.setVisibility(View.VISIBLE);
                catalogueItems.addAll(placeDetail.getCatalogueItems());
            } else {
                catalogueLayout.setVisibility(View.GONE);
            }

            if (placeDetail.getMenuItems() != null && placeDetail.getMenuItems().size() > 0) {
                menuCatalogueLayout.setVisibility(View.VISIBLE);
                menuItems.addAll(placeDetail.getMenuItems());
            } else {
                menuCatalogueLayout.setVisibility(View.GONE);
            }

            if (placeDetail.getYouTubeItems() != null && placeDetail.getYouTubeItems().size() > 0) {
                youTubeCatalogueLayout.setVisibility(View.VISIBLE);
                youTubeItems.addAll(placeDetail.getYouTubeItems());
            } else {
                youTubeCatalogueLayout.setVisibility(View.GONE);
            }
            catalogueAdapter.notifyDataSetChanged();
            menuCatalogueAdapter.notifyDataSetChanged();
            youTubeAdapter.notifyDataSetChanged();
        }

        // An empty description hides its section.
        if (!AppUtils.isEmpty(placeDetail.getDescription())) {
            descriptionView.setText(placeDetail.getDescription());
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }
    }

    private void initErrorViews() {
        errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
        errorImage = (ImageView) findViewById(R.id.iv_error_image);
        errorTitle = (TextView) findViewById(R.id.tv_error_title);
        errorSubTitle = (TextView) findViewById(R.id.tv_error_sub_title);
        retryButton = (TextView) findViewById(R.id.tv_retry_btn);
    }

    /**
     * Sets the panel's image, title, subtitle and button text. Each call installs a new retry
     * listener that refetches the current placeId.
     */
    private void showErrorState(int errorImgId, int titleRes, int subTitleRes, String btnTitle) {
        errorImage.setImageResource(errorImgId);
        errorTitle.setText(getString(titleRes));
        errorSubTitle.setText(getString(subTitleRes));
        retryButton.setText(btnTitle);
        retryButton.setOnClickListener(new RetryClickListener(this));
    }

    /**
     * cart count
     **/

    @Override
    public Loader<Cursor> onCreateLoader(int cartCount, Bundle bundle) {
        return new CursorLoader(context, CartContract.CONTENT_URI, null, null, null, null);
    }

    /**
     * For example, 3 rows show "3", 12 rows show "9+", and 0 rows or a null cursor hide the badge.
     * INVISIBLE keeps the badge's space in the layout.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cartCursor, Cursor data) {
        Cursor cartCount = data;
        if (cartCount != null) {
            int count = cartCount.getCount();
            if (count > 9) {
                cartCountView.setVisibility(View.VISIBLE);
                cartCountView.setText("9+");
            } else if (count > 0) {
                cartCountView.setVisibility(View.VISIBLE);
                cartCountView.setText(count + "");
            } else {
                cartCountView.setVisibility(View.INVISIBLE);
            }
        } else {
            cartCountView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Empty; the cursor is not kept in a field, so there is nothing to drop.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The nested listeners are static and hold the activity through an explicit field.
     */
    static class BackClickListener implements View.OnClickListener {
        private final PlaceDetailActivity activity;

        BackClickListener(PlaceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.exitScreen();
        }
    }

    static class SearchClickListener implements View.OnClickListener {
        private final PlaceDetailActivity activity;

        SearchClickListener(PlaceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.searchLayout.openSearch();
        }
    }

    /**
     * Logs the cart click before opening the cart screen.
     */
    static class CartClickListener implements View.OnClickListener {
        private final PlaceDetailActivity activity;

        CartClickListener(PlaceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.trackCartClick();
            activity.startActivity(new Intent(activity, CartActivity.class));
        }
    }

    /** Typing asks for suggestions, one request at a time; a submitted term opens the search. */
    static class SearchQueryListener implements SearchCoordinatorLayout.QueryTextListener {
        private final PlaceDetailActivity activity;

        SearchQueryListener(PlaceDetailActivity activity) {
            this.activity = activity;
        }

        /**
         * While a request is in flight, keystrokes are dropped rather than queued, so the
         * suggestions match the text at the moment the request started. Empty text sends nothing
         * and returns false.
         */
        @Override
        public boolean onQueryTextChange(String newText) {
            if (activity.isLoading || TextUtils.isEmpty(newText)) {
                return false;
            }
            activity.isLoading = true;
            activity.fetchSuggestions(newText);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Opens search for the submitted term and returns false.
            activity.launchSearch(query);
            return false;
        }
    }

    /**
     * Both overlay callbacks are empty.
     */
    static class SearchViewListener implements SearchCoordinatorLayout.SearchViewListener {
        SearchViewListener(PlaceDetailActivity activity) {
        }

        @Override
        public void onSearchViewShown() {
        }

        @Override
        public void onSearchViewClosed() {
        }
    }

    static class SuggestionItemListener implements AdapterView.OnItemClickListener {
        private final PlaceDetailActivity activity;

        SuggestionItemListener(PlaceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SuggestionItem item = activity.searchLayout.getSuggestion(position);
            activity.searchLayout.saveSuggestion(item);
            activity.handleSuggestionClick(item);
        }
    }

    /** Opens the place's position in a maps app. */
    static class LocationIconClickListener implements View.OnClickListener {
        private final PlaceDetailActivity activity;

        LocationIconClickListener(PlaceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            PlaceDetail place = activity.placeDetail;
            String position = place.getLatitude() + "," + place.getLongitude();
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(place.getName()) + ")")));
        }
    }

    /** Opens the dialer with the place's phone number. */
    static class CallNowClickListener implements View.OnClickListener {
        private final PlaceDetailActivity activity;

        CallNowClickListener(PlaceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.placeDetail.getPhone())));
        }
    }

    /** Keeps taps from reaching the screen under the progress overlay. */
    static class ProgressClickListener implements View.OnClickListener {
        ProgressClickListener(PlaceDetailActivity activity) {
        }

        @Override
        public void onClick(View v) {
        }
    }

    static class RetryClickListener implements View.OnClickListener {
        private final PlaceDetailActivity activity;

        RetryClickListener(PlaceDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.fetchPlaceDetail();
        }
    }
}
