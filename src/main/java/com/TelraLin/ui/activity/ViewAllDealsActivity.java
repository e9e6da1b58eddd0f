/*
 * Shows the deals available in the user's city and hosts a search panel with live suggestions.
 * onCreate binds the views, reads the app mode into mPageType, wires the header and search, and
 * then sends the deals request. That request and every suggestion request answer through
 * onResponse or onError, which tell them apart by the id given to the factory. The mode decides
 * which screen a query opens, which tag the suggestion query carries and whether a cart badge is
 * kept current by a cursor loader. handleSuggestionClick routes a picked suggestion by its type to
 * a place, product or keyword search path.
 */
package com.TelraLin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.TelraLin.adapters.DealsAdapter;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.common.AMRecyclerView;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.model.Deal;
import com.TelraLin.model.SearchSuggestion;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.SuggestionRequest;
import com.TelraLin.network.UrlRequest;
import com.TelraLin.parser.DealParser;
import com.TelraLin.provider.CartContract;
import com.TelraLin.provider.SuggestionItem;
import com.TelraLin.ui.customviews.SearchCoordinatorLayout;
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
 * Acts as its own loader callback for the cart badge and as the response listener for both network
 * requests it makes.
 */
public class ViewAllDealsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, ApiResponseListener {

    @Bind(R.id.toolbar_title)
    TextView dealsListTitle;
    @Bind(R.id.iv_drawer_menu)
    ImageView mIvDrawerMenu;
    @Bind(R.id.iv_back_btn)
    ImageView mIvBackBtn;
    @Bind(R.id.view_all_recycler_view)
    AMRecyclerView mRecyclerView;
    @Bind(R.id.empty_view)
    TextView emptyViewTv;
    @Bind(R.id.progress_view)
    CircularProgressView progressView;
    @Bind(R.id.fl_drawer_back_action)
    FrameLayout mFlBackAction;
    /**
     * Set to this activity in onCreate and used as the context for requests, prefs, intents and
     * the adapter.
     */
    Context mContext;
    /**
     * Holds the deals request created in loadDeals; its result comes back to onResponse under id
     * 427.
     */
    ApiRequest mDealsRequest;
    /**
     * Replaced on every fetchSuggestions call; its results come back to onResponse under id 408.
     */
    ApiRequest mSuggestRequest;
    SearchCoordinatorLayout mSearchLayout;
    DealsAdapter mAdapter;
    /**
     * App mode read once in onCreate; a later change of mode is not seen by this screen while it
     * lives.
     */
    int mPageType;
    static String TAG = "ViewAllDealsActivity";
    private ArrayList<Deal> mDeals;
    private RelativeLayout mProgressLayout;
    private TextView mCartCountView;
    /**
     * True while a suggestion request is in flight. It is set by onQueryTextChange and cleared
     * only by onResponse for id 408 or by onError.
     */
    boolean mSuggestLoading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_deals);
        // Fills the @Bind fields; progressView on the next lines and every later use of the bound
        // views depend on this running first.
        ButterKnife.bind(this);
        mProgressLayout = (RelativeLayout) findViewById(R.id.rlProgressBar);
        progressView.setColor(getResources().getColor(R.color.askme_blue));
        mContext = this;
        // Read before setupHeader and setupSearch, because both branch on the mode.
        mPageType = AskMe.getInstance().getAppMode();
        setupHeader();
        setupSearch();
        // The recycler needs its layout manager before showDeals sets an adapter. The list is
        // vertical and not reversed.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The deals are requested once here; resuming the screen does not reload them.
        loadDeals();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPageType == AskMe.MODE_BAZAAR ||
                mPageType == AskMe.MODE_GROCERY) {
            // Only modes that have a cart watch the cart content. initLoader reuses loader 103 if
            // it already exists, so repeated resumes do not start a fresh query each time.
            getSupportLoaderManager().initLoader(103, null, this);
        }
    }

    @Override
    public void onBackPressed() {
        // An open search panel takes the back press first; only a press with the panel closed
        // leaves the screen with the back animation.
        if (mSearchLayout.isSearchOpen()) {
            mSearchLayout.closeSearch();
        } else {
            goBack();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 42 is read. The first recognized phrase, when
        // present and non-empty, is put into the search box.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> searchWords = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (searchWords != null && searchWords.size() > 0) {
                String wordSearched = searchWords.get(0);
                if (!TextUtils.isEmpty(wordSearched)) {
                    mSearchLayout.setQuery(wordSearched, false);
                }
            }
        }
    }

    /**
     * Shows the back button in place of the drawer menu and titles the screen with the city, e.g.
     * "Deals in Pune". The whole frame around the back icon takes the tap.
     */
    private void setupHeader() {
        dealsListTitle.setText("Deals in " + AppUtils.getCity(mContext));
        mIvDrawerMenu.setVisibility(View.GONE);
        mIvBackBtn.setVisibility(View.VISIBLE);
        mFlBackAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        ((RelativeLayout) findViewById(R.id.rl_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the search bar opens the search panel instead of searching directly.
                mSearchLayout.openSearch();
            }
        });
        mCartCountView = (TextView) findViewById(R.id.tv_cart_count);
        RelativeLayout cartCountLayout = (RelativeLayout) findViewById(R.id.rl_cart_count);
        cartCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackCartClick();
                Intent i = new Intent(ViewAllDealsActivity.this, CartActivity.class);
                startActivity(i);
            }
        });
        // Listings mode has no cart, so the badge is hidden, while bazaar and grocery show it. Any
        // other mode keeps the layout's own visibility.
        if (mPageType == AskMe.MODE_LISTINGS) {
            cartCountLayout.setVisibility(View.GONE);
        } else if (mPageType == AskMe.MODE_BAZAAR || mPageType == AskMe.MODE_GROCERY) {
           cartCountLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * All three listeners act on the SearchCoordinatorLayout found here. onBackPressed and the
     * suggestion code rely on mSearchLayout being set by this call.
     */
    private void setupSearch() {
        mSearchLayout = (SearchCoordinatorLayout) findViewById(R.id.cl_search);
        mSearchLayout.setOnQueryTextListener(new SearchCoordinatorLayout.QueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                launchSearch(query);
                return true;
            }


            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text is skipped, and so is any change made while a request is pending, so
                // fast typing sends one request at a time. Changes made during that wait are
                // dropped, not queued.
                if (mSuggestLoading || TextUtils.isEmpty(newText))
                    return false;
                mSuggestLoading = true;
                fetchSuggestions(newText);
                return true;
            }
        });
        mSearchLayout.setSearchViewListener(new SearchCoordinatorLayout.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // Raises the keyboard for the search field when the panel appears. requestLayout
                // makes the coordinator measure again for the changed panel.
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearchLayout, InputMethodManager.SHOW_IMPLICIT);
                mSearchLayout.requestLayout();
            }

            @Override
            public void onSearchViewClosed() {
                mSearchLayout.requestLayout();
            }
        });
        mSearchLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The clicked suggestion is stored through saveSuggestion before it is acted on,
                // because handleSuggestionClick may finish this activity.
                SuggestionItem item = mSearchLayout.getSuggestion(position);
                mSearchLayout.saveSuggestion(item);
                handleSuggestionClick(item);
            }
        });
    }

    /**
     * Bazaar queries open ProductSearchActivity and listings queries open SearchResultsActivity.
     * Both get the query and a source tag such as "SRP:shoes". In any other mode, grocery
     * included, the query opens nothing.
     */
    private void launchSearch(String query) {
        if (mPageType == AskMe.MODE_BAZAAR) {
            Intent productSearchIntent = new Intent(ViewAllDealsActivity.this,
                    ProductSearchActivity.class);
            productSearchIntent
                    .putExtra("source for page launch", "SRP:" + query);
            productSearchIntent.putExtra("searchFor", query);
            startActivity(productSearchIntent);


        } else if (mPageType == AskMe.MODE_LISTINGS) {
            Intent searchIntent = new Intent(ViewAllDealsActivity.this,
                    SearchResultsActivity.class);
            searchIntent
                    .putExtra("source for page launch", "SRP:" + query);
            searchIntent.putExtra("searchFor", query);
            startActivity(searchIntent);

        }
    }


    /**
     * Sends the JSON query to the suggestion service, and the reply comes to onResponse with id
     * 408. onQueryTextChange sets mSuggestLoading before it calls this.
     */
    final void fetchSuggestions(String query) {
        mSuggestRequest = ApiRequestFactory.create(mContext,
                408, "SEARCH_SUGGESTION_VOLLEY", this);
        ((SuggestionRequest) mSuggestRequest).requestSuggestions(buildSuggestionQuery(query));
    }

    // Builds the request body for the suggestion service, scoped to the current city
    private JSONObject buildSuggestionQuery(String searchFor) {
        // The city comes from shared prefs and defaults to "Delhi" when none is stored. For
        // "pizza" in listings mode the body holds query.filters with q ["pizza"], city ["Delhi"]
        // and tag ["outlet"], plus query.type ["suggestion"].
        SharedPreferences currentCityPrefs = mContext.getSharedPreferences("CurrentCityPrefData", 0);
        String currentCity = currentCityPrefs.getString("obtained_city", "Delhi");
        JSONObject json = null;
        try {
            JSONObject filters = new JSONObject();
            JSONArray searchForJSONArray = new JSONArray();
            searchForJSONArray.put(searchFor);
            filters.put("q", searchForJSONArray);

            JSONArray cityJSONArray = new JSONArray();
            cityJSONArray.put(currentCity);
            filters.put("city", cityJSONArray);
            JSONArray tagJSONArray = buildSearchTypes();
            filters.put("tag", tagJSONArray);


            JSONObject header = new JSONObject();
            JSONArray type = new JSONArray();
            type.put("suggestion");
            header.put("filters", filters);
            header.put("type", type);

            json = new JSONObject();
            json.put("query", header);
        } catch (JSONException e) {
            // On a JSON error the failure is logged and null is returned to the caller in place of
            // a body.
            Crittercism.logHandledException(e);
            json = null;
        }

        return json;
    }

    /**
     * Maps the mode to a single suggestion tag: listings gives "outlet", bazaar gives "products",
     * and every other mode gives "category".
     */
    private JSONArray buildSearchTypes() {
        JSONArray typeJSONArray = new JSONArray();
        switch (mPageType) {
            case AskMe.MODE_LISTINGS:
                typeJSONArray.put("outlet");
                break;

            case AskMe.MODE_BAZAAR:
                typeJSONArray.put("products");
                break;

            default:
                typeJSONArray.put("category");
                break;

        }
        return typeJSONArray;
    }


    /**
     * Routes on a substring of the item's type, so any type containing "outlet" counts as outlet.
     * Outlet is checked first, then products, and any other type is treated as a keyword search. A
     * null item or a null type launches nothing.
     */
    private void handleSuggestionClick(SuggestionItem item) {
        String action = "";
        String label = "";
        if (item != null) {
            if (item.getType() != null) {
                // Opens the place detail by id and then sets label to the place's name, so the
                // tracking below records the name rather than the id. This screen then finishes
                // with the slide animation.
                if (item.getType().contains("outlet")) {

                    action = "outlet";
                    label = item.getId();
                    Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(mContext)
                            + ", User tapped on place in Suggestion page  with id " + label);
                    Intent placeIntent = new Intent(mContext,
                            PlaceDetailActivity.class);
                    placeIntent.putExtra("id", item.getId());
                    startActivity(placeIntent);
                    label = item.getName();

                    overridePendingTransition(R.anim.slide_in,
                            R.anim.slide_out);
                    finish();
                } else if (item.getType().contains("products")) {
                    Intent intent = new Intent(mContext,
                            ProductDetailActivity.class);
                    intent.putExtra("id", item.getProductId());
                    intent.putExtra("searchFor", item.getId());
                    intent.putExtra("source for page launch", "SearchSuggester:" + item.getLabel());
                    startActivity(intent);
                    finish();
                } else {
                    // A keyword suggestion saves its label to prefs and searches for it only when
                    // the network is up. The activity finishes either way, even when the label is
                    // empty.
                    action = "srp";
                    label = item.getLabel();
                    if (label != null
                            && label.length() > 0) {
                        SharedPreferences prefs = getSharedPreferences(
                                "searchItem", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs
                                .edit();
                        editor.putString("searchItemPref", label);
                        editor.apply();
                        if (AppUtils.isNetworkAvailable(mContext)) {
                            launchSearch(label);
                        }
                    }
                    finish();
                    Crittercism
                            .leaveBreadcrumb("UaID - "
                                    + AppUtils.getUaId(mContext)
                                    + ", User tapped on Search Suggestion keyword  "
                                    + label);
                }
            }
            // Tracking runs for every non-null item, including one whose type is null, where
            // action and label stay empty. For an outlet named Cafe in Pune the action string is
            // "Cafe,outlet,Pune".
            String trackingLabel = item.getLabel() + ","
                    + AppUtils.getCity(mContext) + "," + TAG;
            String trackingAction = label + "," + action + ","
                    + AppUtils.getCity(mContext);
            AnalyticsTracker.trackSearch(mContext, trackingAction, trackingLabel,
                    TAG);
        }
    }

    /**
     * Sends the same cart-click event, tagged with the app mode and this screen as its source, to
     * three separate trackers.
     */
    final void trackCartClick() {
        String appMode = AppUtils.getAppMode();

        HashMap<String, String> eventAttribs = new HashMap<String, String>();
        eventAttribs.put("App Mode", appMode);
        eventAttribs.put("Source screen", "View All Deals");
        ParamEventLogger.logEvent("V3 Cart Button clicked", eventAttribs);
        AnalyticsTracker
                .track("V3 Cart Button clicked", eventAttribs, mContext);
        com.TelraLin.analytics.events.EventTracker.trackEvent("Cart Click", "V3 Cart Button clicked", "View All Deals",
                "Deal Details," + appMode);
    }

    /**
     * Finishes first and then sets the reverse slide animation for the transition away from this
     * screen.
     */
    public void goBack() {
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    /**
     * Shows the progress overlay until onResponse or onError hides it. The city is appended to the
     * request path, and the response comes back under id 427.
     */
    private void loadDeals() {
        mProgressLayout.setVisibility(View.VISIBLE);
        mDealsRequest = ApiRequestFactory.create(this, 427, "VIEW_ALL_DEALS_VOLLEY", this);
        ((UrlRequest) mDealsRequest).execute("https://api.shop.example/unified/v1/viewall/deals/" + AppUtils.getCity(mContext));
    }

    @Override
    public void onResponse(String response, int id) {
        // The overlay is hidden on any response, whichever request it answers.
        mProgressLayout.setVisibility(View.GONE);
        if (id == 427) {
            // A null parse result leaves the list as it was. An empty list is passed on, so
            // showDeals can show the empty message.
            mDeals = DealParser.parseDeals(response);
            if (mDeals != null)
                showDeals();
        } else if (id == 408) {
            // Expects results, each with items, and each item with label, type and an object. A
            // missing results, items or object key throws, and then none of the batch is saved.
            try {
                JSONObject responseJsonObject = new JSONObject(response);
                JSONArray results = responseJsonObject.getJSONArray("results");
                List<SearchSuggestion> apiSuggestions = new ArrayList<>();
                if (results.length() > 0) {
                    int resultsLength = results.length();

                    for (int i = 0; i < resultsLength; i++) {
                        JSONObject result = results.getJSONObject(i);
                        JSONArray items = result.getJSONArray("items");
                        int itemsLength = items.length();
                        for (int j = 0; j < itemsLength; j++) {
                            SearchSuggestion item = new SearchSuggestion();
                            JSONObject itemObj = items.getJSONObject(j);
                            String suggestionDesc;
                            // Label and display label are filled from the same field. Absent
                            // string fields become empty strings through optString.
                            suggestionDesc = itemObj.optString("label");
                            item.setLabel(suggestionDesc);
                            item.setType(itemObj.optString("type"));
                            JSONObject catObj = itemObj.getJSONObject("object");
                            item.setCity(catObj.optString("city"));
                            item.setId(catObj.optString("id"));
                            item.setArea(catObj.optString("area"));
                            item.setLongitude(catObj.optString("lon"));
                            item.setLatitude(catObj.optString("lat"));
                            item.setAddress(catObj.optString("address"));
                            item.setOfferId(catObj.optString("offerId"));
                            item.setDisplayLabel(itemObj.optString("label"));
                            apiSuggestions.add(item);
                        }
                    }

                    // All result groups are flattened into one list and handed over in a single
                    // call.
                    mSearchLayout.saveApiSuggestions(apiSuggestions);
                } else {
                    Toast.makeText(this, "No suggestions", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crittercism.logHandledException(e);
            }
            // Cleared after a success, an empty result or a parse error, so the next keystroke can
            // request again.
            mSuggestLoading = false;
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Both requests share this handler, so a failure of either one resets the suggestion guard
        // and hides the overlay. The toast shows the Volley error's message.
        mSuggestLoading = false;
        mProgressLayout.setVisibility(View.GONE);
        Toast.makeText(mContext, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Creates a new adapter on each call. setHasFixedSize tells the recycler that item changes do
     * not alter its own size.
     */
    private void showDeals() {
        if (mDeals.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            emptyViewTv.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            emptyViewTv.setVisibility(View.GONE);
            mAdapter = new DealsAdapter(mContext, mDeals);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries every row and column of the cart content URI, although only the row count is
        // used.
        return new CursorLoader(mContext, CartContract.CONTENT_URI, null, null
                , null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The badge shows the row count up to 9 and "9+" above that: 3 rows show "3", and 12 rows
        // show "9+". Zero rows or a null cursor hide the badge with INVISIBLE, which keeps its
        // space in the layout.
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 9) {
                mCartCountView.setVisibility(View.VISIBLE);
                mCartCountView.setText("9+");
            } else if (count > 0) {
                mCartCountView.setVisibility(View.VISIBLE);
                mCartCountView.setText(count + "");
            } else {
                mCartCountView.setVisibility(View.INVISIBLE);
            }
        } else {
            mCartCountView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The cursor is never stored in a field, so there is nothing to release when the loader
     * resets.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }
}
