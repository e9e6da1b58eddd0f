/*
 * Copies each JSON object of the deals array into a new DealList, keeping the array order; an
 * empty array gives an empty list.
 */
package com.TelraLin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the "deals.deal" array of the deals reply into DealList items, in array order.
 */
public class DealsListParser {

	public ArrayList<DealList> getDealListItems(JSONArray deals) throws JSONException {
		ArrayList<DealList> items = new ArrayList<DealList>();
		for (int i = 0; i < deals.length(); i++) {
			// getJSONObject throws JSONException when an element is not an object, and that ends
			// the whole parse.
			JSONObject obj = deals.getJSONObject(i);
			DealList deal = new DealList();
			// optString gives an empty string for a missing key, so absent fields become "" rather
			// than null.
			deal.name = obj.optString("name");
			deal.company = obj.optString("company");
			deal.address = obj.optString("address");
			deal.validityTo = obj.optString("validityTo");
			deal.dealimage = obj.optString("dealimage");
			deal.detailurl = obj.optString("detailurl");
			deal.discount = obj.optString("discount");
			deal.headerimage = obj.optString("headerimage");
			deal.landingurl = obj.optString("landingurl");
			deal.mobile = obj.optString("mobile");
			deal.dealId = obj.optString("dealId");
			deal.dealType = obj.optString("dealType");
			deal.partnerUrl = obj.optString("partnerUrl");
			deal.category = obj.optString("category");
			deal.description = obj.optString("description");
			items.add(deal);
		}
		return items;
	}
}
