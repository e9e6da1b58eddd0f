/*
 * Turns JSON arrays from search responses into list items: getCategoryItems builds filter entries
 * from each object's slug and value, and getAdResults copies the known ad fields into result
 * objects. The two methods share no state, and each returns its items in the same order as the
 * input array. Each field is read in its own try block, so a failed read is printed and leaves
 * only that field unset while the remaining fields are still read.
 */
package com.TelraLin;

import com.android.askme.adapters.FreeAdsResultsAdapter;
import com.example.askme.SearchResultsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeadsResultsParser {

	/**
	 * Both slug and value are read with getString without a has check, so a missing key throws
	 * JSONException, which is printed, and the item is still added with that field left at its
	 * default.
	 */
	public ArrayList<SearchResultsActivity.FilterItem> getCategoryItems(JSONArray catList) {
		ArrayList<SearchResultsActivity.FilterItem> categoryFilterItems = new ArrayList<SearchResultsActivity.FilterItem>();
		for (int i = 0; i < catList.length(); i++) {
			JSONObject obj = null;
			try {
				obj = catList.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			SearchResultsActivity.FilterItem item = new SearchResultsActivity.FilterItem();

			try {
				item.slug = obj.getString("slug");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				item.value = obj.getString("value");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			categoryFilterItems.add(item);

		}

		return categoryFilterItems;
	}

	/**
	 * Builds one FreeAdResult per array element, copying up to fourteen keys into same-named
	 * string fields.
	 */
	public ArrayList<FreeAdsResultsAdapter.FreeAdResult> getAdResults(JSONArray adsResponse) {
		ArrayList<FreeAdsResultsAdapter.FreeAdResult> adResults = new ArrayList<FreeAdsResultsAdapter.FreeAdResult>();

		for (int i = 0; i < adsResponse.length(); i++) {
			JSONObject obj = null;
			try {
				obj = adsResponse.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			FreeAdsResultsAdapter.FreeAdResult adResult = new FreeAdsResultsAdapter.FreeAdResult();

			// Each field is copied only when has reports the key, so an absent key leaves the
			// field at its default without printing a stack trace.
			try {
				if(obj.has("ad_desc"))
					adResult.ad_desc = obj.getString("ad_desc");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if(obj.has("ad_id"))
					adResult.ad_id = obj.getString("ad_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if(obj.has("ad_type"))
					adResult.ad_type = obj.getString("ad_type");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if(obj.has("cat_id"))
					adResult.cat_id = obj.getString("cat_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if(obj.has("img_url"))
					adResult.img_url = obj.getString("img_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if(obj.has("is_deal"))
					adResult.is_deal = obj.getString("is_deal");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if(obj.has("is_my_favorite"))
					adResult.is_my_favorite = obj.getString("is_my_favorite");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if(obj.has("is_sold"))
					adResult.is_sold = obj.getString("is_sold");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if(obj.has("location"))
					adResult.location = obj.getString("location");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if(obj.has("price"))
					adResult.price = obj.getString("price");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if(obj.has("tag1"))
					adResult.tag1 = obj.getString("tag1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if(obj.has("tag2"))
					adResult.tag2 = obj.getString("tag2");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if(obj.has("title"))
					adResult.title = obj.getString("title");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				// The response key phone is stored in phone_no, the only field here whose name
				// differs from its key.
				if(obj.has("phone"))
					adResult.phone_no	 = obj.getString("phone");
			} catch (JSONException e) {
				e.printStackTrace();
			}
						
			adResults.add(adResult);	

		}

		return adResults;
	}
}
