package com.TelraLin;

import com.android.askme.adapters.AskmeResultsAdapter;
import com.example.askme.SearchResultsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the listings search's JSON arrays into the filter items and the listing rows.
 */
public class AskmeResultsParser {

	/** One FilterItem per element ({slug, value}), in array order. */
	public ArrayList<SearchResultsActivity.FilterItem> getCategoryItems(JSONArray catList) throws JSONException {
		ArrayList<SearchResultsActivity.FilterItem> items = new ArrayList<SearchResultsActivity.FilterItem>();
		for (int i = 0; i < catList.length(); i++) {
			JSONObject obj = catList.getJSONObject(i);
			SearchResultsActivity.FilterItem item = new SearchResultsActivity.FilterItem();
			item.slug = obj.optString("slug");
			item.value = obj.optString("value");
			items.add(item);
		}
		return items;
	}

	/** One row per element, in array order; absent texts are empty, so the rows can trim them. */
	public ArrayList<AskmeResultsAdapter.AskmeResult> getAskmeResults(JSONArray listing) throws JSONException {
		ArrayList<AskmeResultsAdapter.AskmeResult> results = new ArrayList<AskmeResultsAdapter.AskmeResult>();
		for (int i = 0; i < listing.length(); i++) {
			JSONObject obj = listing.getJSONObject(i);
			AskmeResultsAdapter.AskmeResult result = new AskmeResultsAdapter.AskmeResult();
			result.listingid = obj.optString("listingid");
			result.s_category_slug = obj.optString("s_category_slug");
			result.company_name = obj.optString("company_name");
			result.address = obj.optString("address");
			result.city = obj.optString("city");
			result.state = obj.optString("state");
			result.zip = obj.optString("zip");
			result.slug = obj.optString("slug");
			result.phone = obj.optString("phone");
			result.is_premium = obj.optInt("is_premium");
			results.add(result);
		}
		return results;
	}
}
