/*
 * Lists products fetched from the server for a search term or a store front, in one city, with
 * every input kept in the fragment's arguments bundle. onCreateView wires the views and calls
 * loadProducts, which builds the URL from the arguments and sends a request whose reply arrives in
 * onResponse or onError. onResponse rebuilds the row list and the adapter. updateCity and a
 * submitted search change the arguments and reload, so the bundle is the state each load reads,
 * and it must not be null.
 */
package com.TelraLin.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.common.util.ApiUrls;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.UrlRequest;
import com.TelraLin.ui.activity.ProductDetailActivity;
import com.TelraLin.ui.activity.UserLocationActivity;
import com.TelraLin.ui.customviews.SearchCoordinatorLayout.QueryTextListener;
import com.TelraLin.ui.customviews.SearchCoordinatorLayout;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The products for a search term ("page type" "srp") or of a store front ("store front" with an
 * int "id") in the city of the arguments. A tap opens the product; the search box searches anew.
 */
public class ProductListFragment extends Fragment implements ApiResponseListener {

    /**
     * Created in onCreateView, so it is null until the view exists; the owner can use it to fill
     * in or submit a search.
     */
    public SearchHandler searchHandler;

    private TextView titleView;
    private TextView cityView;
    private TextView emptyView;
    private ListView productList;
    private SearchCoordinatorLayout searchLayout;
    /**
     * Rows keyed "id", "name" and "price"; the adapter and the click handler both index into it by
     * position.
     */
    private final ArrayList<HashMap<String, String>> products = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_list, container, false);
        titleView = (TextView) view.findViewById(R.id.tv_product_list_title);
        cityView = (TextView) view.findViewById(R.id.tv_product_list_city);
        emptyView = (TextView) view.findViewById(R.id.tv_products_empty);
        productList = (ListView) view.findViewById(R.id.lv_products);
        searchLayout = (SearchCoordinatorLayout) view.findViewById(R.id.cl_search);
        searchHandler = new SearchHandler();
        searchLayout.setOnQueryTextListener(searchHandler);
        view.findViewById(R.id.rl_product_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.openSearch();
            }
        });
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity, so the result for request code 302 comes back to the
                // activity, not to this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(), UserLocationActivity.class), 302);
            }
        });
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                intent.putExtra("id", products.get(position).get("id"));
                intent.putExtra("searchFor", products.get(position).get("name"));
                // Tells where the page came from, as page type and term joined by a colon, for
                // example "srp:shoes".
                intent.putExtra("source for page launch", getArguments().getString("page type") + ":" + getArguments().getString("searchFor"));
                startActivity(intent);
            }
        });
        loadProducts();
        return view;
    }

    /** Shows the products of the new city. */
    public void updateCity(String city) {
        // Stored in the arguments so that later loads, including new searches, keep this city.
        getArguments().putString("location_city", city);
        loadProducts();
    }

    private void loadProducts() {
        Bundle args = getArguments();
        String city = args.getString("location_city");
        titleView.setText(args.getString("searchFor"));
        cityView.setText(city);
        String url;
        // Only the exact page type "store front" uses the store-front URL with the int "id", e.g.
        // "unified/v1/storefront/7/products?city=Pune"; any other value, or none, searches for
        // "searchFor".
        if ("store front".equals(args.getString("page type"))) {
            url = ApiUrls.BASE_URL + "unified/v1/storefront/" + args.getInt("id") + "/products?city=" + Uri.encode(city);
        } else {
            url = ApiUrls.BASE_URL + "unified/v1/search/products?q=" + Uri.encode(args.getString("searchFor")) + "&city=" + Uri.encode(city);
        }
        ((UrlRequest) ApiRequestFactory.create(getActivity(), 410, "SEARCH_RESULTS_VOLLEY", this)).execute(url);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // The reply can arrive after the fragment has left its activity, when getString and the
        // adapter would have no context, so it is dropped.
        if (getActivity() == null) {
            return;
        }
        // On a JSON error, the rows parsed before it stay and are shown.
        products.clear();
        try {
            JSONArray array = new JSONObject(response).getJSONArray("products");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                HashMap<String, String> row = new HashMap<>();
                row.put("id", json.optString("id"));
                row.put("name", json.optString("name"));
                // The second line shows the brand, two spaces, then the R.string.Rs text directly
                // followed by the price.
                row.put("price", json.optString("brand") + "  " + getString(R.string.Rs) + json.optString("price"));
                products.add(row);
            }
        } catch (JSONException e) {
            Crittercism.logHandledException(e);
        }
        // Builds a new adapter for each reply, with the name on the first text line and the price
        // on the second.
        productList.setAdapter(new SimpleAdapter(getActivity(), products, android.R.layout.simple_list_item_2,
                new String[]{"name", "price"}, new int[]{android.R.id.text1, android.R.id.text2}));
        emptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(VolleyError error) {
        // Earlier rows are not cleared; only the empty text is made visible.
        Crittercism.logHandledException(error);
        if (getActivity() != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The search box of the list: a submitted term is searched in the same city.
     */
    public class SearchHandler implements QueryTextListener {

        /** Puts the text in the search box; with submit true it is searched at once. */
        public void search(String query, boolean submit) {
            searchLayout.setQuery(query, submit);
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // A submit turns any page into a search: a store front becomes "srp", and later loads
            // such as updateCity search for this term.
            getArguments().putString("searchFor", query);
            getArguments().putString("page type", "srp");
            searchLayout.closeSearch();
            loadProducts();
            // True tells the search layout that the submit is handled.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // False leaves typing to the layout's own handling; nothing is loaded until a submit.
            return false;
        }
    }
}
