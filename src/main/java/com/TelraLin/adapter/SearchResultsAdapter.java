/*
 * Builds a view pager of search result pages, one per tab name. getItem gives the PRODUCTS tab a
 * ProductListFragment and every other tab a ResultsFragment, both carrying the search term and
 * city in their arguments. A ResultsFragment asks the server's unified search as soon as its view
 * is made and fills either a deal list or a place list from the reply, showing an empty message
 * when nothing came back or the request failed.
 */
package com.TelraLin.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.adapters.DealsAdapter;
import com.TelraLin.common.util.ApiUrls;
import com.TelraLin.model.Deal;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.UrlRequest;
import com.TelraLin.parser.DealParser;
import com.TelraLin.ui.activity.PlaceDetailActivity;
import com.TelraLin.ui.fragment.ProductListFragment;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page of results per tab for the search term in the city: PRODUCTS shows the product list,
 * PLACES and DEALS the places and deals found.
 */
public class SearchResultsAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<String> tabs;
    /**
     * Pages reported to the pager; getItem and getPageTitle index tabs with positions below it, so
     * it must not exceed tabs.size().
     */
    private final int count;
    private final String searchTerm;
    private final String city;

    public SearchResultsAdapter(FragmentManager fm, ArrayList<String> tabs, int count, String searchTerm, String city) {
        super(fm);
        this.tabs = tabs;
        this.count = count;
        this.searchTerm = searchTerm;
        this.city = city;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putString("searchFor", searchTerm);
        args.putString("location_city", city);
        Fragment fragment;
        // Only the exact name "PRODUCTS" gets the product list; "PLACES", "DEALS" or any other tab
        // gets a ResultsFragment that receives the tab name.
        if ("PRODUCTS".equals(tabs.get(position))) {
            args.putString("page type", "srp");
            // Example: term "shoes" gives the source "SRP:shoes".
            args.putString("source for page launch", "SRP:" + searchTerm);
            fragment = new ProductListFragment();
        } else {
            args.putString("tab", tabs.get(position));
            fragment = new ResultsFragment();
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position);
    }

    /** Pages are rebuilt whenever the adapter is told its data changed. */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * The places (tab PLACES) or deals (tab DEALS) found for the term in the city. A place opens
     * its detail screen, a deal its deal screen.
     */
    public static class ResultsFragment extends Fragment implements ApiResponseListener {

        private ListView placeList;
        private RecyclerView dealList;
        private TextView emptyView;
        /**
         * Rows of the place list, kept so a tap at position n reads the id and name of the same
         * row the SimpleAdapter shows at n.
         */
        private final ArrayList<HashMap<String, String>> places = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_search_results, container, false);
            placeList = (ListView) view.findViewById(R.id.lv_search_places);
            dealList = (RecyclerView) view.findViewById(R.id.rv_search_deals);
            dealList.setLayoutManager(new LinearLayoutManager(getActivity()));
            emptyView = (TextView) view.findViewById(R.id.tv_search_empty);
            placeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Intent intent = new Intent(getActivity(), PlaceDetailActivity.class);
                    intent.putExtra("id", places.get(position).get("id"));
                    intent.putExtra("searchFor", places.get(position).get("name"));
                    startActivity(intent);
                }
            });
            Bundle args = getArguments();
            // DEALS asks for deals; every other tab, PLACES included, asks for outlets. Example:
            // tab DEALS, term "pizza hut", city "Pune" gives BASE_URL +
            // "unified/v1/search/deals?q=pizza%20hut&city=Pune". This fragment is the listener, so
            // the reply arrives in onResponse or onError.
            String type = "DEALS".equals(args.getString("tab")) ? "deals" : "outlets";
            String url = ApiUrls.BASE_URL + "unified/v1/search/" + type + "?q=" + Uri.encode(args.getString("searchFor"))
                    + "&city=" + Uri.encode(args.getString("location_city"));
            ((UrlRequest) ApiRequestFactory.create(getActivity(), 411, "SEARCH_RESULTS_VOLLEY", this)).execute(url);
            return view;
        }

        @Override
        public void onResponse(String response, int requestCode) {
            // The reply can come after the fragment has left its activity; its views are then no
            // longer on screen, so the reply is dropped.
            if (getActivity() == null) {
                return;
            }
            boolean empty;
            if ("DEALS".equals(getArguments().getString("tab"))) {
                ArrayList<Deal> deals = DealParser.parseDeals(response);
                // A null or empty parse counts as empty, and the deal list is left as it was.
                empty = deals == null || deals.isEmpty();
                if (!empty) {
                    dealList.setAdapter(new DealsAdapter(getActivity(), deals));
                    dealList.setVisibility(View.VISIBLE);
                }
            } else {
                // Cleared first so a repeated reply does not append to earlier rows.
                places.clear();
                try {
                    JSONArray array = new JSONObject(response).getJSONArray("outlets");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        HashMap<String, String> row = new HashMap<>();
                        // optString gives "" for a missing key, so an outlet without an address
                        // still makes a row.
                        row.put("id", json.optString("id"));
                        row.put("name", json.optString("name"));
                        row.put("address", json.optString("address"));
                        places.add(row);
                    }
                } catch (JSONException e) {
                    // Outlets read before a malformed entry are kept and shown; e.g. a failure at
                    // the third entry keeps two rows.
                    Crittercism.logHandledException(e);
                }
                empty = places.isEmpty();
                placeList.setAdapter(new SimpleAdapter(getActivity(), places, android.R.layout.simple_list_item_2,
                        new String[]{"name", "address"}, new int[]{android.R.id.text1, android.R.id.text2}));
                // The list is shown even when empty, with the empty message alongside.
                placeList.setVisibility(View.VISIBLE);
            }
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onError(VolleyError error) {
            // The failure is logged as handled, and the empty message is shown only while the
            // fragment is still attached.
            Crittercism.logHandledException(error);
            if (getActivity() != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
