package com.TelraLin.provider;

import android.database.Cursor;
import android.text.TextUtils;

/**
 * One SearchHistory row as the search box lists it: a saved query (is_history 1) or a server
 * suggestion (is_history 0).
 */
public class SuggestionItem {

	private String searchQuery;
	private String listingId;
	private String label;
	private String type;
	private String city;
	private String area;
	private String latitude;
	private String longitude;
	private String address;
	private String offerId;
	private int isHistory;

	public SuggestionItem(Cursor cursor) {
		searchQuery = cursor.getString(cursor.getColumnIndexOrThrow("search_query"));
		listingId = cursor.getString(cursor.getColumnIndexOrThrow("listing_id"));
		label = cursor.getString(cursor.getColumnIndexOrThrow("label"));
		type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
		city = cursor.getString(cursor.getColumnIndexOrThrow("city"));
		area = cursor.getString(cursor.getColumnIndexOrThrow("area"));
		latitude = cursor.getString(cursor.getColumnIndexOrThrow("latitude"));
		longitude = cursor.getString(cursor.getColumnIndexOrThrow("longitude"));
		address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
		offerId = cursor.getString(cursor.getColumnIndexOrThrow("offer_id"));
		isHistory = cursor.getInt(cursor.getColumnIndexOrThrow("is_history"));
	}

	/** The listing (or product) id of the suggestion. */
	public String getId() {
		return listingId;
	}

	/** The text shown for the row: the label, or for a typed query the query. */
	public String getName() {
		return TextUtils.isEmpty(label) ? searchQuery : label;
	}

	/** The offer id of a product suggestion. */
	public String getProductId() {
		return offerId;
	}

	public String getSearchQuery() {
		return searchQuery;
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}

	public int getIsHistory() {
		return isHistory;
	}
}
