/*
 * Lists the items of one section, chosen by the "section_id" intent extra, under a header with a
 * search overlay and a cart badge. onCreate binds the views, sets up the header and search, then
 * starts SectionFetchTask on the thread pool; the task reports back through onSectionLoaded, which
 * installs a new adapter on the recycler view. Typing in the overlay sends a suggestion request
 * whose JSON reply arrives in onResponse and is handed back to the overlay. Choosing a suggestion
 * opens a place, a product or a search results screen. In some app modes onResume also starts a
 * cursor loader over the cart rows, which drives the count badge.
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
import com.TelraLin.common.AMRecyclerView;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.home.section.SectionCallback;
import com.TelraLin.home.section.SectionFetchTask;
import com.TelraLin.home.model.io.BaseResponse;
import com.TelraLin.home.model.io.SectionItemsResponse;
import com.TelraLin.model.SearchSuggestion;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.SuggestionRequest;
import com.TelraLin.provider.CartContract;
import com.TelraLin.provider.SuggestionItem;
import com.TelraLin.ui.customviews.SearchCoordinatorLayout;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeAllArticles extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, ApiResponseListener,
        SectionCallback {
    /**
     * Simple class name, used in the analytics label and as the tracking tag.
     */
    static String TAG = SeeAllArticles.class.getSimpleName();
    Context context;
    /**
     * App mode read once in onCreate; it decides whether the cart loader runs, which search screen
     * opens and which suggestion tag is sent.
     */
    int sourceType;
    String sectionId;
    SectionItemsAdapter articlesAdapter;
    SearchCoordinatorLayout searchView;
    /**
     * Holds the latest suggestion request; each new query replaces it.
     */
    ApiRequest suggestionRequest;
    /**
     * Keeps suggestions to one request in flight: it is set when a request is sent and cleared
     * when the suggestion reply is parsed or an error arrives. Text typed while it is set sends
     * nothing.
     */
    boolean searchInProgress = false;
    @Bind(R.id.progress_view)
    CircularProgressView progressView;
    @Bind(R.id.toolbar_title)
    TextView articlesListTitle;
    @Bind(R.id.iv_drawer_menu)
    ImageView mIvDrawerMenu;
    @Bind(R.id.iv_back_btn)
    ImageView mIvBackBtn;
    @Bind(R.id.view_all_recycler_view)
    AMRecyclerView mRecyclerView;
    @Bind(R.id.tv_cart_count)
    TextView mTvCartCount;
    @Bind(R.id.fl_drawer_back_action)
    FrameLayout mFlBackAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_all_articles);
        // Binding must follow setContentView, because the generated binder looks the views up in
        // the layout just set; the progress view is used right after.
        ButterKnife.bind(this);
        progressView.setColor(getResources().getColor(R.color.askme_blue));

        context = this;
        sourceType = AskMe.getInstance().getAppMode();

        setupHeader();
        setupSearchView();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        String city = AppUtils.getCity(context);
        // sectionId must be read before the task is built, because the task takes it as an
        // argument; a missing extra leaves it null.
        readSectionId(getIntent());
        SectionFetchTask task = new SectionFetchTask(this, sectionId, city, "sampleapp_android");
        // Runs on the shared thread pool rather than the default serial executor, so the fetch
        // does not queue behind other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setupHeader() {
        articlesListTitle.setText("");
        mIvDrawerMenu.setVisibility(View.GONE);
        mIvBackBtn.setVisibility(View.VISIBLE);
        mFlBackAction.setOnClickListener(new BackActionListener(this));
        ((RelativeLayout) findViewById(R.id.rl_search)).setOnClickListener(new SearchClickListener(this));
        ((RelativeLayout) findViewById(R.id.rl_cart_count)).setVisibility(View.GONE);
    }


    /**
     * Being protected, a subclass can override this to read the section id from a different extra.
     */
    protected void readSectionId(Intent intent) {
        sectionId = intent.getStringExtra("section_id");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the bazaar and grocery modes show a cart count. initLoader with id 103 reuses an
        // existing loader on later resumes instead of starting another one.
        if (sourceType == AskMe.MODE_BAZAAR || sourceType == AskMe.MODE_GROCERY) {
            getSupportLoaderManager().initLoader(103, null, this);
        }
    }

    @Override
    public void onBackPressed() {
        // An open search overlay is only closed; otherwise the activity finishes and the back
        // slide animation is applied.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            closeWithSlideOut();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 42 with RESULT_OK are used. The first recognised phrase
        // goes into the search field, with false passed as the second argument of setQuery. A null
        // list, an empty list or a blank phrase changes nothing.
        if (requestCode == 42) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (list != null && list.size() > 0) {
                    String spokenText = list.get(0);
                    if (!TextUtils.isEmpty(spokenText)) {
                        searchView.setQuery(spokenText, false);
                    }
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every row and column of the cart content URI; onLoadFinished uses only the row
        // count.
        Loader<Cursor> loader = new CursorLoader(context, CartContract.CONTENT_URI, null, null, null, null);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            int count = data.getCount();
            // Badge text by count: 12 rows shows "9+", 3 rows shows "3", and 0 rows or a null
            // cursor hides the badge while keeping its space, because INVISIBLE is used rather
            // than GONE.
            if (count > 9) {
                mTvCartCount.setVisibility(View.VISIBLE);
                mTvCartCount.setText("9+");
            } else if (count > 0) {
                mTvCartCount.setVisibility(View.VISIBLE);
                mTvCartCount.setText("" + count);
            } else {
                mTvCartCount.setVisibility(View.INVISIBLE);
            }
        } else {
            mTvCartCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * There is nothing to release, because the cursor is only read for its count in
     * onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * overridePendingTransition is called right after finish so that the back slide animations
     * replace the default exit transition.
     */
    public void closeWithSlideOut() {
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    @Override
    public void onSectionStarted(String sectionId) {

    }

    @Override
    public void onSectionLoaded(String nextKey, int requestCode, String heading, BaseResponse response,
                                  Exception err) {
        // Only request code 1 is handled, its response is cast to SectionItemsResponse, and err is
        // not inspected. Each load builds a fresh adapter with the items and heading and then
        // attaches it to the recycler view.
        if (requestCode == 1) {
            SectionItemsResponse sectionItemsResponse = (SectionItemsResponse) response;
            articlesAdapter = new SectionItemsAdapter();
            articlesAdapter.setItems(sectionItemsResponse.items, context, sectionItemsResponse.heading);
            articlesAdapter.notifyDataSetChanged();
            mRecyclerView.setAdapter(articlesAdapter);
        }
    }

    /**
     * initialize all searchview related data
     */
    private void setupSearchView() {
        // searchView is used by onBackPressed and by the header search click, so it has to be
        // assigned here during onCreate.
        searchView = (SearchCoordinatorLayout) findViewById(R.id.cl_search);
        searchView.setOnQueryTextListener(new QueryTextListener(this));
        searchView.setSearchViewListener(new SearchViewListener(this));
        searchView.setOnItemClickListener(new SearchItemClickListener(this));
    }

    /**
     * opens the search results page for the given query
     */
    private void startSearch(String query) {

        // Bazaar mode opens the product search screen and listings mode opens the general results
        // screen. Both get the query under "searchFor" and a "SRP:"-prefixed source, and any other
        // mode opens nothing.
        if (sourceType == AskMe.MODE_BAZAAR) {
            Intent intent = new Intent(this, ProductSearchActivity.class);
            intent.putExtra("source for page launch", "SRP:" + query);
            intent.putExtra("searchFor", query);
            startActivity(intent);
        } else if (sourceType == AskMe.MODE_LISTINGS) {
            Intent intent = new Intent(this, SearchResultsActivity.class);
            intent.putExtra("source for page launch", "SRP:" + query);
            intent.putExtra("searchFor", query);
            startActivity(intent);
        }
    }


    /**
     * hits backend to get search suggestions based on user input
     */
    final void requestSuggestions(String query) {
        // Code 408 is what onResponse checks to recognise the suggestion reply. The cast relies
        // on the factory returning a SuggestionRequest for that code.
        suggestionRequest = ApiRequestFactory.create(context, 408,
                "SEARCH_SUGGESTION_VOLLEY", this);
        ((SuggestionRequest) suggestionRequest).requestSuggestions(buildSuggestionQuery(query));
    }

    /**
     * creates the complex search query to be sent to backend to get suggestion based on user query and location
     */
    private JSONObject buildSuggestionQuery(String query) {
        // The city comes from the "obtained_city" preference and falls back to the default given
        // in the call when none is stored.
        SharedPreferences pref = context.getSharedPreferences("CurrentCityPrefData",
                Context.MODE_PRIVATE);
        String cityName = pref.getString("obtained_city", "Delhi");

        JSONObject reqobj = null;
        JSONObject queryObject;

        // For the query "tea" in bazaar mode the result is
        // {"query":{"filters":{"q":["tea"],"city":[city],"tag":["products"]},"type":["suggestion"]}},
        // with each filter value a one-element array.
        try {
            queryObject = new JSONObject();
            JSONObject filtersObject = new JSONObject();
            JSONArray queryArray = new JSONArray();
            queryArray.put(query);
            filtersObject.put("q", queryArray);
            JSONArray cityArray = new JSONArray();
            cityArray.put(cityName);
            filtersObject.put("city", cityArray);

            JSONArray tagArray = buildSuggestionTypes();
            filtersObject.put("tag", tagArray);

            queryObject.put("filters", filtersObject);
            JSONArray typeArray = new JSONArray();
            typeArray.put("suggestion");
            queryObject.put("type", typeArray);
            reqobj = new JSONObject();
            reqobj.put("query", queryObject);
        } catch (JSONException e) {
            // A JSON failure is logged, and the method returns null instead of a partial object.
            Crittercism.logHandledException(e);
            reqobj = null;
        }
        return reqobj;
    }

    /**
     * Add suggestion type as per search results page
     */
    private JSONArray buildSuggestionTypes() {

        JSONArray tagArray = new JSONArray();
        // One tag per mode: listings asks for outlets, bazaar asks for products, and every other
        // mode asks for categories.
        switch (sourceType) {
            case AskMe.MODE_LISTINGS:
                tagArray.put("outlet");
                break;
            case AskMe.MODE_BAZAAR:
                tagArray.put("products");
                break;
            default:
                tagArray.put("category");
        }
        return tagArray;
    }

    /**
     * called when user selects a search suggestion item / outlet item from list.
     */
    private void handleSuggestionSelected(SuggestionItem searchItem) {
        // searchTerm and search stay empty unless a branch sets them. The products branch sets
        // neither, so its analytics action reads ",,city".
        String searchTerm = "";
        String search = "";
        if (searchItem != null) {
            // A null type skips navigation entirely but still falls through to the analytics call
            // below.
            if (searchItem.getType() != null) {
                // Types are matched by substring with outlet checked first, so a type containing
                // both words goes to the place screen.
                if (searchItem.getType().contains("outlet")) {
                    search = "outlet";
                    String placeId = searchItem.getId();
                    Crittercism.leaveBreadcrumb(
                            "UaID - " + AppUtils.getUaId(context)
                                    + ", User tapped on place in Suggestion page  with id "
                                    + placeId);
                    // The outlet branch opens the place screen with the suggestion id, then
                    // finishes with the forward slide animation.
                    Intent i = new Intent(context, PlaceDetailActivity.class);
                    i.putExtra("id", searchItem.getId());
                    startActivity(i);
                    searchTerm = searchItem.getName();
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                    finish();
                } else if (searchItem.getType().contains("products")) {
                    // The product screen gets the product id as "id" and the suggestion id as
                    // "searchFor".
                    Intent productDetailIntent = new Intent(context, ProductDetailActivity.class);
                    productDetailIntent.putExtra("id", searchItem.getProductId());
                    productDetailIntent.putExtra("searchFor", searchItem.getId());
                    productDetailIntent.putExtra("source for page launch", "SearchSuggester:" + searchItem.getLabel());
                    startActivity(productDetailIntent);
                    finish();
                } else {
                    // Any other type runs a keyword search on the label. The label is stored under
                    // "searchItemPref" before the search starts, and the search starts only when a
                    // network is available. The screen finishes either way, except in search
                    // type 602, which starts no search.
                    search = "srp";
                    searchTerm = searchItem.getLabel();
                    if (searchTerm != null && searchTerm.length() > 0) {

                        SharedPreferences.Editor prefsEditor = this.getSharedPreferences("searchItem", Context.MODE_PRIVATE)
                                .edit();
                        prefsEditor.putString("searchItemPref", searchTerm);
                        prefsEditor.apply();
                        if (AppUtils.isNetworkAvailable(context)) {

                            startSearch(searchTerm);
                        }
                    }
                    if (sourceType != AskMe.MODE_GROCERY) {
                        finish();
                    }
                    Crittercism.leaveBreadcrumb(
                            "UaID - " + AppUtils.getUaId(context)
                                    + ", User tapped on Search Suggestion keyword  " + searchTerm);
                }
            }
            // Analytics runs for every non-null item after any navigation. The label joins the
            // item label, city and TAG, and the action joins the term, branch name and city, all
            // with commas.
            String label = searchItem.getLabel() + "," + AppUtils.getCity(context) + "," + TAG;
            String action = searchTerm + "," + search + "," + AppUtils.getCity(context);
            AnalyticsTracker.trackSearch(context, action, label, TAG);
        }
    }

    /**
     * get suggestion response from backend.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        // Only non-null replies with code 408 are parsed; anything else is ignored and leaves
        // searchInProgress as it was.
        if (response != null) {
            if (requestCode == 408) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    JSONArray resultsArray = jobj.getJSONArray("results");
                    List<SearchSuggestion> suggestions = new ArrayList<>();
                    SearchSuggestion searchItem;
                    // The items of every results entry are flattened into one list, in order. A
                    // missing "items" array, or a missing "object" in any item, throws and aborts
                    // the whole parse, so nothing from that reply is saved. The label is copied
                    // into both the label and the display label.
                    if (resultsArray.length() > 0) {
                        int suggestionCount = resultsArray.length();
                        for (int i = 0; i < suggestionCount; i++) {
                            JSONArray itemsArray = resultsArray.getJSONObject(i).getJSONArray(
                                    "items");
                            int itemCount = itemsArray.length();
                            for (int j = 0; j < itemCount; j++) {
                                searchItem = new SearchSuggestion();
                                JSONObject serchitem = itemsArray.getJSONObject(j);
                                searchItem.setLabel(serchitem.optString("label"));
                                searchItem.setType(serchitem.optString("type"));
                                JSONObject searchitemObj = serchitem.getJSONObject("object");
                                searchItem.setCity(searchitemObj.optString("city"));
                                searchItem.setId(searchitemObj.optString("id"));
                                searchItem.setArea(searchitemObj.optString("area"));
                                searchItem.setLongitude(searchitemObj.optString("lon"));
                                searchItem.setLatitude(searchitemObj.optString("lat"));
                                searchItem.setAddress(searchitemObj.optString("address"));
                                searchItem.setOfferId(searchitemObj.optString("offerId"));
                                searchItem.setDisplayLabel(serchitem.optString("label"));
                                suggestions.add(searchItem);
                            }
                        }
                        searchView.saveApiSuggestions(suggestions);
                    } else {
                        Toast.makeText(this, "No suggestions", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crittercism.logHandledException(e);
                }
                // The flag is cleared after parsing, even when parsing failed, so the next
                // keystroke can send a new request.
                searchInProgress = false;
            }

        }
    }

    @Override
    public void onError(VolleyError error) {
        // Any failed request clears the flag so that typing can trigger suggestions again; the
        // error's localized message is shown as a long toast.
        searchInProgress = false;
        Toast.makeText(context, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Forwards header back taps to onBackPressed, so an open search overlay is closed first
     * instead of the screen being left.
     */
    static final class BackActionListener implements View.OnClickListener {
        final SeeAllArticles host;

        BackActionListener(SeeAllArticles host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.onBackPressed();
        }
    }

    /**
     * Opens the search overlay when the header search area is tapped.
     */
    static final class SearchClickListener implements View.OnClickListener {
        final SeeAllArticles host;

        SearchClickListener(SeeAllArticles host) {
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            host.searchView.openSearch();
        }
    }

    /** Submitting searches when online; typing asks for suggestions, one request at a time. */
    static final class QueryTextListener implements SearchCoordinatorLayout.QueryTextListener {
        final SeeAllArticles host;

        QueryTextListener(SeeAllArticles host) {
            this.host = host;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submits made while offline are dropped, and false is returned in every case.
            if (AppUtils.isNetworkAvailable(host.context)) {
                host.startSearch(query);
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Sends a request only when none is pending and the text is non-empty; true is
            // returned for every change.
            if (!host.searchInProgress && !TextUtils.isEmpty(newText)) {
                host.searchInProgress = true;
                host.requestSuggestions(newText);
            }
            return true;
        }
    }

    /**
     * Both callbacks are empty; registering it gives the search view a listener to call.
     */
    static final class SearchViewListener implements SearchCoordinatorLayout.SearchViewListener {
        final SeeAllArticles host;

        SearchViewListener(SeeAllArticles host) {
            this.host = host;
        }

        @Override
        public void onSearchViewShown() {
        }

        @Override
        public void onSearchViewClosed() {
        }
    }

    static final class SearchItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        final SeeAllArticles host;

        SearchItemClickListener(SeeAllArticles host) {
            this.host = host;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            // The tapped suggestion is saved in the overlay first, because handling it may finish
            // the activity.
            SuggestionItem item = host.searchView.getSuggestion(position);
            host.searchView.saveSuggestion(item);
            host.handleSuggestionSelected(item);
        }
    }
}
