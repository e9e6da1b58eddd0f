/*
 * Builds a deals search URL from the static query fields of SearchResultsActivity and sends it as
 * a Volley GET request. The request is tagged with this fragment so that onDestroyView can cancel
 * it. On a reply, the "deals" → "deal" array is parsed into DealList items and shown through an
 * animation adapter, and a tap opens DealsDetailsActivity with the whole list. The progress dialog
 * opened in onCreateView is closed by the success path, the error path or onDestroyView.
 */
package com.example.askme;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.TelraLin.AskmeConstants;
import com.TelraLin.DealList;
import com.TelraLin.DealsListParser;
import com.TelraLin.MyFragment;
import com.TelraLin.R;
import com.TelraLin.RequestManager;
import com.android.askme.adapters.DealsListAdapter;
import com.android.askme.adapters.MySingleAnimationAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsListingFragment extends MyFragment {

	private static final String TAG = "DealsListingActivity";
	ListView dealsListview;
	/**
	 * Read only in onCreateView, so it must be set before this fragment's view is created;
	 * changing it afterwards does not affect a request already sent.
	 */
	public static boolean isViewAll = false;	
	String url;	
	/**
	 * Replaced on each reply that holds a "deal" array; it becomes the same list object the
	 * adapter shows.
	 */
	public static ArrayList <DealList> mixpanel_list = new ArrayList<DealList>();
	View noDealsFoundView;
	ProgressDialog progressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_deals_listing, null);
		
		FlurryAgent.logEvent("Deals_listing");
		
		dealsListview = (ListView) view.findViewById(R.id.deals_listing_listview);
		noDealsFoundView = view.findViewById(R.id.network_error);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Loading ...");
		progressDialog.show();		

		// Example with isViewAll false, if removeSpecialChars returns "pizza", "Pune" and "Aundh"
		// unchanged: base + "&screentype=listing&what=pizza&city=Pune&area=Aundh".
		url = AskmeConstants.deals_baserl;
		
		// "view all" lists every deal of the city; otherwise filter by query and area
		if (isViewAll) {
			url = url + "&screentype=listing"+"&what=&city="+AskmeConstants.removeSpecialChars(SearchResultsActivity.searchedCity);
		} else {
			url = url + "&screentype=listing"+"&what="+AskmeConstants.removeSpecialChars(SearchResultsActivity.askmeLookfor)+"&city="+AskmeConstants.removeSpecialChars(SearchResultsActivity.searchedCity)+"&area="+AskmeConstants.removeSpecialChars(SearchResultsActivity.searchedArea);
		}
		
		// Must run after url is built, because the request reads the field when it is created.
		loadDeals();
		return view;
	}
	
	private void loadDeals() {

		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
		new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				Log.e(TAG, "response===>>> " + response);
				final ArrayList <DealList> dealListItems = new ArrayList<DealList>();
				DealsListParser parser = new DealsListParser();
				try {
					// A missing "deals" object or "deal" array shows the no-deals view, yet the
					// code below still attaches an empty adapter and makes the list visible.
					if (response.has("deals")) {
						JSONObject obj_deals = response.getJSONObject("deals");
						if (obj_deals.has("deal")) {
							JSONArray arr_deal = obj_deals.getJSONArray("deal");
							dealListItems.addAll(parser.getDealListItems(arr_deal));
							mixpanel_list = dealListItems;
						}else{
							noDealsFoundView.setVisibility(View.VISIBLE);
						}
					}else{
						noDealsFoundView.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					// A parse failure is only printed; the list stays empty and is attached as
					// usual.
					e.printStackTrace();
				}
				dealsListview.setVisibility(View.VISIBLE);
				DealsListAdapter deal_adapter = new DealsListAdapter(dealListItems, getActivity());
				// The deal adapter is wrapped for animation, and the wrapper is given the list
				// view before it is set as that view's adapter.
				MySingleAnimationAdapter animation_adapter = new MySingleAnimationAdapter(deal_adapter);
				animation_adapter.setAbsListView(dealsListview);
				dealsListview.setAdapter(animation_adapter);

				// The listener captures dealListItems, so position indexes the same list the
				// adapter displays.
				dealsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Start time of the timing that FreeAdsDetailsActivity later subtracts
						// from its end time.
						AskmeConstants.GA_results_detail_load_time_start = System.currentTimeMillis();
						 Intent intent = new Intent(getActivity(), DealsDetailsActivity.class);
						 intent.putParcelableArrayListExtra("deal_list", dealListItems);
						 Bundle bundle = new Bundle();
						 bundle.putString("DetailsPageUrl", dealListItems.get(position).detailurl);
						 bundle.putString("company", dealListItems.get(position).company);
						 bundle.putString("address", dealListItems.get(position).address);
						 // Keys as written: "discount" carries the deal name, and "name" below
						 // carries the company.
						 bundle.putString("discount", dealListItems.get(position).name);
						 bundle.putString("validityTo", dealListItems.get(position).validityTo);
						 bundle.putString("dealimage", dealListItems.get(position).dealimage);
						 bundle.putString("name", dealListItems.get(position).company);
						 bundle.putInt("selected_index", position);
						 intent.putExtras(bundle);
						 startActivity(intent);		
						 	// Tracking runs after the activity has started, and any exception it
						 	// throws is only printed.
						 	try {
								JSONObject props = new JSONObject();
								props.put("querystring", SearchResultsActivity.askmeLookfor);
								props.put("ResultType", "Deals");
								props.put("Result", dealListItems.get(position).company);
								SplashActivity.getMixPanelInstance().track("Result Clicked",
										props);
							
						 } catch (JSONException e) {
						 e.printStackTrace();
						 } catch (Exception e) {
		        		   e.printStackTrace();
		        		 }		
					}
				});
				
				// Dismissed only after the adapter is attached, so the dialog covers the whole
				// parse.
				progressDialog.dismiss();
			}
		}, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	            VolleyLog.e("Error: ", error.getMessage());
	            noDealsFoundView.setVisibility(View.VISIBLE);
	            // On error the list is hidden and only the no-deals view remains.
	            dealsListview.setVisibility(View.GONE);
	            progressDialog.dismiss();
	        }
	    })			
	    {
	        @Override
	        public Map<String, String> getHeaders() throws AuthFailureError {
	            Map<String, String> headers = new HashMap<String, String>();
	            headers.put("Authorization", "YOUR_AUTHORIZATION_HEADER");
	            return headers;
	        }

	    };
		Log.e(TAG, "req.toString()===>>" + req.toString());
		// This tag is what cancelAll(this) in onDestroyView matches.
		req.setTag(this);
		RequestManager.getRequestQueue().add(req);
	}

	/**
	 * A reply after the view is gone has no list to fill: the request is cancelled with its
	 * dialog, and onCreateView sends it again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		RequestManager.getRequestQueue().cancelAll(this);
		progressDialog.dismiss();
	}
	
}
