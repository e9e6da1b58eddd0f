/*
 * Shows the items of one section, whose id arrives in the "section_id" extra, in a vertical list,
 * under a toolbar with back, search and a cart badge. onCreate reads that extra before it starts
 * SectionFetchTask on the thread pool. The task reports back through onSectionLoaded, which puts
 * the items into a new SectionItemsAdapter. Typing in the search view sends one suggestion request
 * at a time, gated by isLoading, and onResponse parses the reply into the search view. Picking a
 * suggestion opens a place, a product or a results screen, and in bazaar and grocery modes a cart
 * loader keeps the badge count current.
 */
package com.TelraLin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.adapter.SectionItemsAdapter;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.common.AMRecyclerView;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.home.model.io.BaseResponse;
import com.TelraLin.home.model.io.SectionItemsResponse;
import com.TelraLin.home.section.SectionCallback;
import com.TelraLin.home.section.SectionFetchTask;
import com.TelraLin.model.SearchSuggestion;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.SuggestionRequest;
import com.TelraLin.provider.CartContract;
import com.TelraLin.provider.SuggestionItem;
import com.TelraLin.ui.customviews.SearchCoordinatorLayout;
import com.TelraLin.ui.customviews.fonts.TextViewYMMedium;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callbacks: the cart cursor loader is started in onResume, the API listener is
 * passed in requestSuggestions, and the section callback is handed to SectionFetchTask in
 * onCreate.
 */
public class SeeAllActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, ApiResponseListener, SectionCallback {

    /**
     * The bound fields below are filled by ButterKnife.bind in onCreate and are null before that
     * call.
     */
    @Bind(R.id.progress_view) CircularProgressView progressView;
    @Bind(R.id.toolbar_title) TextView productsListTitle;

    @Bind(R.id.iv_drawer_menu) ImageView mIvDrawerMenu;
    @Bind(R.id.iv_back_btn) ImageView mIvBackBtn;

    @Bind(R.id.fl_drawer_back_action) FrameLayout mFlBackAction;

    @Bind(R.id.view_all_recycler_view) AMRecyclerView mRecyclerView;

    @Bind(R.id.tv_cart_count) TextViewYMMedium mTvCartCount;
    @Bind(R.id.rl_search) RelativeLayout mRlSearch;
    @Bind(R.id.rl_cart_count) RelativeLayout mRlCartLayout;
    /**
     * Found in initSearchView rather than bound. onBackPressed and the suggestion handlers read
     * it, so it must be set before any of them run.
     */
    SearchCoordinatorLayout searchView;
    /**
     * App mode, read once in onCreate. launchSearchResults, buildSearchTypes, onResume and
     * onSuggestionSelected all branch on it, so this screen does not see a later mode change.
     */
    int searchType;
    Context mContext;
    /**
     * Name of this screen, sent in search analytics both as part of pageInfo and as the source.
     */
    static String TAG = "SeeAllActivity";

    SectionItemsAdapter sectionAdapter;
    /**
     * Set by readIntentExtras from the "section_id" extra. It is null when the extra is absent and
     * is passed as is to SectionFetchTask.
     */
    String sectionId;

    /**
     * Replaced on each suggestion request. Replies are matched by request id 408 in onResponse,
     * not by this reference.
     */
    ApiRequest suggestionRequest;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_all_products);
        ButterKnife.bind(this);
        progressView.setColor(getResources().getColor(R.color.askme_blue));
        mContext = SeeAllActivity.this;
        searchType = AskMe.getInstance().getAppMode();
        initToolbar();
        // The search view must be looked up here, because onBackPressed reads it even when search
        // was never opened.
        initSearchView();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,
                false));
        // Must run before the task below, which takes sectionId when it is constructed.
        readIntentExtras(getIntent());

        SectionFetchTask sectionFetchTask =
                new SectionFetchTask(this, sectionId, AppUtils.getCity(mContext), "bazaar_android");
        // The shared thread pool keeps this fetch from waiting behind other AsyncTasks on the
        // default serial executor. The result arrives through onSectionLoaded.
        sectionFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initToolbar() {
        productsListTitle.setText("Products");
        mIvDrawerMenu.setVisibility(View.GONE);
        mIvBackBtn.setVisibility(View.VISIBLE);
        // The whole frame takes the back tap, so a toolbar back goes through the same open-search
        // check as the system back key.
        mFlBackAction.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        // Looks up the search view and sets its listeners again before opening it.
        mRlSearch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                initSearchView();
                searchView.openSearch();
            }
        });
        mRlCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                AppUtils
                        .launchCartPage(SeeAllActivity.this, AnalyticsTracker.getCurrentAppModeName(),
                                R.color.my_cart_blue);
                trackCartClick();
            }
        });
    }

    private void initSearchView() {
        searchView = (SearchCoordinatorLayout) findViewById(R.id.cl_search);
        searchView.setOnQueryTextListener(new SearchCoordinatorLayout.QueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) {
                // An offline submit is dropped without any message, and the method returns false
                // in every case.
                if (AppUtils.isNetworkAvailable(mContext)) {
                    launchSearchResults(query);
                }
                return false;
            }

            @Override public boolean onQueryTextChange(String newText) {
                // Text typed while a request is in flight is dropped, not queued. For example,
                // typing "sh" then "sho" quickly sends only "sh"; onResponse or onError clears the
                // flag. Empty text sends nothing.
                if (!isLoading && !TextUtils.isEmpty(newText)) {
                    isLoading = true;
                    requestSuggestions(newText);
                }
                return true;
            }
        });
        searchView.setSearchViewListener(new SearchCoordinatorLayout.SearchViewListener() {

            @Override public void onSearchViewShown() {
            }

            @Override public void onSearchViewClosed() {
            }
        });
        searchView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SuggestionItem item = searchView.getSuggestion(position);
                        // The item is saved before onSuggestionSelected, which may finish this
                        // activity.
                        searchView.saveSuggestion(item);
                        onSuggestionSelected(item);
                    }
                });
    }

    /**
     * Launch search results screens
     *
     * @param query entity to be searched
     */
    private void launchSearchResults(String query) {
        // Only bazaar and listings modes start a screen; in any other mode a submit does nothing.
        // For the query "shoes" the launch source extra is "SRP:shoes".
        if (searchType == AskMe.MODE_BAZAAR) {
            Intent i = new Intent(this, ProductSearchActivity.class);
            i.putExtra("searchFor", query);
            i.putExtra("source for page launch", "SRP:" + query);
            startActivity(i);
        } else if (searchType == AskMe.MODE_LISTINGS) {
            Intent i = new Intent(this, SearchResultsActivity.class);
            i.putExtra("searchFor", query);
            i.putExtra("source for page launch", "SRP:" + query);
            startActivity(i);
        }
    }

    /**
     * Requests search suggestions from the server.
     *
     * @param query a keyword
     */
    final void requestSuggestions(String query) {
        // The factory is given request id 408, which onResponse checks, and this activity as
        // listener. The cast assumes the factory returns a SuggestionRequest for that id.
        suggestionRequest = ApiRequestFactory
                .create(mContext, 408,
                        "SEARCH_SUGGESTION_VOLLEY", this);
        ((SuggestionRequest) suggestionRequest).requestSuggestions(buildSuggestionQuery(query));
    }

    /**
     * Returns a query object to fetch search suggestions from the server.
     *
     * @param query a keyword
     * @return a query object
     */
    private JSONObject buildSuggestionQuery(String query) {
        // The city comes from the "obtained_city" preference, or "Delhi" when it is unset, and not
        // from the AppUtils.getCity used elsewhere in this class.
        SharedPreferences prefs =
                mContext.getSharedPreferences("CurrentCityPrefData", Context.MODE_PRIVATE);
        String sPrefCity = prefs.getString("obtained_city", "Delhi");

        // For the query "shoes" in bazaar mode with the default city, the body is
        // {"query":{"filters":{"q":["shoes"],"city":["Delhi"],"tag":["products"]},"type":["suggestion"]}}.
        JSONObject jObject = null;
        try {
            JSONObject filtersObject = new JSONObject();
            filtersObject.put("q", new JSONArray().put(query));
            filtersObject.put("city", new JSONArray().put(sPrefCity));
            filtersObject.put("tag", buildSearchTypes());

            JSONObject queryObject = new JSONObject();
            queryObject.put("filters", filtersObject);
            queryObject.put("type", new JSONArray().put("suggestion"));

            jObject = new JSONObject();
            jObject.put("query", queryObject);
        } catch (JSONException e) {
            // On a JSON error the exception is reported to Crittercism and the method returns
            // null.
            Crittercism.logHandledException(e);
            jObject = null;
        }
        return jObject;
    }

    /**
     * Return the search types like products, places etc
     *
     * @return a JSON array holding the search tag for the current app mode
     */
    private JSONArray buildSearchTypes() {
        JSONArray searchTypeJsonArray = new JSONArray();
        // Any mode other than listings and bazaar is tagged "category".
        switch (searchType) {
            case AskMe.MODE_LISTINGS:
                searchTypeJsonArray.put("outlet"); // places
                break;
            case AskMe.MODE_BAZAAR:
                searchTypeJsonArray.put("products"); // products
                break;
            default:
                searchTypeJsonArray.put("category");
                break;
        }
        return searchTypeJsonArray;
    }

    /**
     * Handles actions on selection of a suggestion item from the list.
     *
     * @param suggestion selected suggestion item
     */
    private void onSuggestionSelected(SuggestionItem suggestion) {
        // Both labels start empty, so a branch that doesn't set them, such as products, sends
        // empty fields to analytics.
        String analyticsActionLabel = "";
        String analyticsEventLabel = "";

        // A null suggestion does nothing at all. A null type skips navigation but is still
        // tracked.
        if (suggestion != null) {
            if (suggestion.getType() != null) {
                // if the item selected is a place object
                if (suggestion.getType().contains("outlet")) {

                    analyticsActionLabel = "outlet";
                    String selectedPlaceId = suggestion.getId();
                    Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(mContext)
                            + ", User tapped on place in Suggestion page  with id "
                            + selectedPlaceId);
                    // launch place page with data.
                    Intent placeIntent = new Intent(mContext, PlaceDetailActivity.class);
                    placeIntent.putExtra("id", suggestion.getId());
                    startActivity(placeIntent);
                    analyticsEventLabel = suggestion.getName();
                    // Set after startActivity so the slide animation applies to the place page
                    // opening.
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    finish();
                } else if (suggestion.getType().contains("products")) {
                    // The product id goes into "id" and the suggestion id into "searchFor". The
                    // analytics labels stay empty in this branch.
                    Intent productDetailIntent =
                            new Intent(mContext, ProductDetailActivity.class);
                    productDetailIntent.putExtra("id",
                            suggestion.getProductId());
                    productDetailIntent.putExtra("searchFor",
                            suggestion.getId());
                    productDetailIntent
                            .putExtra("source for page launch", "SearchSuggester:" + suggestion.getLabel());
                    startActivity(productDetailIntent);
                    finish();
                } else {
                    analyticsActionLabel = "srp";
                    analyticsEventLabel = suggestion.getLabel();

                    // Only a non-empty label is stored in the "searchItem" preference and, when
                    // the device is online, searched for.
                    if (analyticsEventLabel != null && analyticsEventLabel.length() > 0) {
                        // Update shared pref for search keyword
                        SharedPreferences prefs =
                                getSharedPreferences("searchItem", Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putString("searchItemPref", analyticsEventLabel);
                        ed.apply();

                        if (AppUtils.isNetworkAvailable(mContext)) {
                            launchSearchResults(analyticsEventLabel);
                        }
                    }

                    // The screen closes even when the label is empty or the device is offline and
                    // no results screen was started, but not in mode 602, which starts none.
                    if (searchType != AskMe.MODE_GROCERY) {
                        finish();
                    }

                    Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(mContext)
                            + ", User tapped on Search Suggestion keyword  "
                            + analyticsEventLabel);
                }
            }

            // Track search suggestion item click
            String pageInfo = suggestion.getLabel() + "," + AppUtils.getCity(mContext) + "," + TAG;
            // With empty labels, as after a product pick, eventInfo is two commas followed by the
            // city.
            String eventInfo =
                    analyticsEventLabel + "," + analyticsActionLabel + "," + AppUtils.getCity(mContext);
            AnalyticsTracker.trackSearch(mContext, eventInfo, pageInfo, TAG);
        }
    }

    protected void readIntentExtras(Intent i) {
        sectionId = i.getStringExtra("section_id");
    }

    @Override protected void onResume() {
        super.onResume();
        if (searchType == AskMe.MODE_BAZAAR || searchType == AskMe.MODE_GROCERY) {
            // initLoader reuses the loader with id 103 when it already exists, so repeated resumes
            // keep a single cart query. In other modes the badge keeps its layout state.
            getSupportLoaderManager().initLoader(103, null, this);
        }
    }

    @Override public void onBackPressed() {
        // An open search is only closed; otherwise closeWithAnimation finishes the activity with
        // the back transition.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            closeWithAnimation();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for request code 42 are read as speech recognition output. Only the first string
        // is used, and only if it is non-empty, as the search view's query.
        if (requestCode == 42) {
            // If there's any problem just leave the text field empty
            if (resultCode == RESULT_OK) {
                ArrayList<String> results =
                        data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results != null) {
                    if (results.size() > 0) {
                        String thingToSearchFor = results.get(0);
                        if (!TextUtils.isEmpty(thingToSearchFor)) {
                            searchView.setQuery(thingToSearchFor, false);
                        }
                    }
                }
            }
        }
    }

    @Override public Loader<Cursor> onCreateLoader(int arg0, Bundle args) {
        // Queries every cart row with no projection or filter, so the cursor's count equals the
        // number of cart rows. The loader id argument is not checked.
        return new CursorLoader(mContext, CartContract.CONTENT_URI, null, null, null, null);
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursorCart) {
        // Counts above 9 show "9+" (12 gives "9+", 3 gives "3"). A null or empty cursor hides the
        // badge with INVISIBLE, which keeps its space in the layout.
        if (cursorCart != null && cursorCart.getCount() > 0) {
            int numOfCartItems = cursorCart.getCount();
            if (numOfCartItems > 9) {
                mTvCartCount.setVisibility(View.VISIBLE);
                mTvCartCount.setText("9+");
            } else if (numOfCartItems > 0) {
                mTvCartCount.setVisibility(View.VISIBLE);
                mTvCartCount.setText("" + numOfCartItems);
            } else {
                mTvCartCount.setVisibility(View.INVISIBLE);
            }
        } else {
            mTvCartCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * onLoadFinished keeps no reference to the cursor, so there is nothing to release on reset.
     */
    @Override public void onLoaderReset(Loader<Cursor> loader) {

    }

    public void closeWithAnimation() {
        finish();
        // Called right after finish so the back slide animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    @Override public void onSectionStarted(String sectionID) {

    }

    @Override
    public void onSectionLoaded(String sectionID, int type, String heading,
            BaseResponse itemsResponse, Exception exception) {
        // Only type 1 fills the list, and the cast assumes that type always carries a
        // SectionItemsResponse. Each load builds a fresh adapter.
        if (type == 1) {
            SectionItemsResponse sectionItemResponse = (SectionItemsResponse) itemsResponse;
            sectionAdapter = new SectionItemsAdapter();
            sectionAdapter
                    .setItems(sectionItemResponse.items, mContext, sectionItemResponse.heading);

            sectionAdapter.refresh();
            mRecyclerView.setAdapter(sectionAdapter);
        }
    }

    //Track cart button click
    final void trackCartClick() {

        // The mode is read fresh here rather than taken from searchType.
        String appModeName = AnalyticsTracker.getAppModeName(AskMe.getInstance().getAppMode());
        HashMap<String, String> eventAttributes;

        eventAttributes = new HashMap<>();

        eventAttributes.put("Source screen", "See All");
        eventAttributes.put("App Mode", appModeName);

        // ParamEventLogger and AnalyticsTracker receive the same event and attributes.
        // EventTracker gets them flattened, with the label "See All,<mode name>".
        ParamEventLogger.logEvent("V3 Cart Button clicked", eventAttributes);
        AnalyticsTracker.track("V3 Cart Button clicked", eventAttributes, mContext);
        EventTracker
                .trackEvent("Cart Click", "V3 Cart Button clicked", "Source screen", "See All" + "," + appModeName);
    }

    @Override public void onResponse(String response, int reqId) {
        // Only replies for id 408 are handled; other ids leave isLoading unchanged.
        if (reqId == 408) {
            JSONObject respObj = null;
            try {
                respObj = new JSONObject(response);
                // A missing "results", "items" or "object" throws and jumps to the catch, which
                // drops every suggestion parsed so far from this reply. Missing string fields
                // become empty strings through optString.
                JSONArray resultsArray = respObj.getJSONArray("results");
                List<SearchSuggestion> searchSuggestions = new ArrayList<>();

                if (resultsArray.length() > 0) {
                    JSONObject suggestionGroup;
                    JSONArray suggestionGroupItemsList;
                    JSONObject suggestionItem;
                    JSONObject suggestionItemAttributes;
                    for (int i = 0, count = resultsArray.length(); i < count; i++) {
                        suggestionGroup = resultsArray.getJSONObject(i);
                        suggestionGroupItemsList = suggestionGroup.getJSONArray("items");
                        for (int j = 0, jCount = suggestionGroupItemsList.length();
                                j < jCount; j++) {
                            // For the item {"label":"tv","type":"products","object":{"id":"7"}},
                            // this yields label and display label "tv", type "products", id "7",
                            // and empty city, area, coordinates, address and offer id.
                            SearchSuggestion sugItem = new SearchSuggestion();

                            suggestionItem = suggestionGroupItemsList.getJSONObject(j);
                            sugItem.setLabel(suggestionItem.optString("label"));
                            sugItem.setType(suggestionItem.optString("type"));
                            suggestionItemAttributes =
                                    suggestionItem
                                            .getJSONObject("object");

                            sugItem.setCity(suggestionItemAttributes.optString("city"));
                            sugItem.setId(suggestionItemAttributes.optString("id"));
                            sugItem.setArea(suggestionItemAttributes.optString("area"));
                            sugItem.setLongitude(suggestionItemAttributes.optString("lon"));
                            sugItem.setLatitude(suggestionItemAttributes.optString("lat"));
                            sugItem.setAddress(suggestionItemAttributes.optString("address"));
                            sugItem.setOfferId(suggestionItemAttributes.optString("offerId"));

                            sugItem.setDisplayLabel(suggestionItem.optString("label"));

                            searchSuggestions.add(sugItem);
                        }
                    }

                    // Display the results
                    searchView.saveApiSuggestions(searchSuggestions);

                } else {
                    // An empty results array shows a toast and does not call saveApiSuggestions.
                    Toast.makeText(SeeAllActivity.this, "No suggestions", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Crittercism.logHandledException(e);
            }

            // Cleared after the try, so a parse failure still lets the next keystroke send a
            // request.
            isLoading = false;
        }
    }

    @Override public void onError(VolleyError networkError) {
        // Any network failure clears the flag, whichever request it came from.
        isLoading = false;
    }

    // true while a suggestion request is in flight
    boolean isLoading = false;
}
