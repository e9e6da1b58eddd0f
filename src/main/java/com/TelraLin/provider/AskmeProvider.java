/*
 * Exposes two SQLite tables, Cart and SearchHistory, through content URIs under the
 * com.TelraLin.provider authority. onCreate opens a writable database from the DatabaseHelper
 * singleton. Insert, query, update and delete each match the URI to a code and pick the table. For
 * a row URI they also narrow the work to that _id through buildIdSelection. Successful changes
 * call notifyChange, and query cursors register on their URI, so open cursors hear about later
 * writes.
 */
package com.TelraLin.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class AskmeProvider extends ContentProvider {

	/**
	 * An unmatched URI gives NO_MATCH. The data methods throw on it, and getType returns null for
	 * it.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	// 1: cart, 2: single cart row, 3: search history, 4: single search history row
	static {
		uriMatcher.addURI("com.TelraLin.provider", "Cart", 1);
		uriMatcher.addURI("com.TelraLin.provider", "Cart/#", 2);
		uriMatcher.addURI("com.TelraLin.provider", "SearchHistory", 3);
		uriMatcher.addURI("com.TelraLin.provider", "SearchHistory/#", 4);
	}

	private SQLiteDatabase database;

	@Override
	public boolean onCreate() {
		database = DatabaseHelper.getInstance(getContext()).getWritableDatabase();
		// Returning false tells Android the provider failed to load.
		return database != null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only directory URIs (codes 1 and 3) accept inserts, and a row URI such as Cart/5 throws.
		// SQLiteDatabase.insert returns -1 on failure, so then nothing is notified and null is
		// returned. A new Cart row 12 yields the URI .../Cart/12.
		Uri item = null;
		long rowId = 0;
		switch (uriMatcher.match(uri)) {
			case 1:
				rowId = database.insert("Cart", null, values);
				break;
			case 3:
				rowId = database.insert("SearchHistory", null, values);
				break;
			default:
				throw new IllegalArgumentException("Unknown provider uri: " + uri);
		}
		if (rowId > 0) {
			item = ContentUris.withAppendedId(uri, rowId);
			notifyUriChanged(item);
		}
		return item;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
			case 1:
				queryBuilder.setTables("Cart");
				break;
			case 2:
				queryBuilder.setTables("Cart");
				// SQLiteQueryBuilder ANDs this _id clause with the caller's selection. Cart/7 with
				// selection product_quantity>1 returns row 7 only if its quantity exceeds 1.
				queryBuilder.appendWhere(buildIdSelection(uri.getLastPathSegment(), null));
				break;
			case 3:
				queryBuilder.setTables("SearchHistory");
				break;
			case 4:
				queryBuilder.setTables("SearchHistory");
				queryBuilder.appendWhere(buildIdSelection(uri.getLastPathSegment(), null));
				break;
			default:
				throw new IllegalArgumentException("Unknown provider uri: " + uri);
		}
		Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		if (cursor != null) {
			// The cursor observes this URI and its descendants, so a notification on a row URI
			// such as Cart/12 also reaches a cursor opened on Cart.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowsDeleted = 0;
		switch (uriMatcher.match(uri)) {
			case 1:
				// With a null selection, SQLiteDatabase deletes every row of the table.
				rowsDeleted = database.delete("Cart", selection, selectionArgs);
				break;
			case 2:
				rowsDeleted = database.delete("Cart", buildIdSelection(uri.getLastPathSegment(), selection), selectionArgs);
				break;
			case 3:
				rowsDeleted = database.delete("SearchHistory", selection, selectionArgs);
				break;
			case 4:
				rowsDeleted = database.delete("SearchHistory", buildIdSelection(uri.getLastPathSegment(), selection), selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown provider uri: " + uri);
		}
		// Notifies only when rows changed, so a delete that matched nothing does not make
		// observers requery.
		if (rowsDeleted > 0) {
			notifyUriChanged(uri);
		}
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rowsUpdated = 0;
		switch (uriMatcher.match(uri)) {
			case 1:
				rowsUpdated = database.update("Cart", values, selection, selectionArgs);
				break;
			case 2:
				rowsUpdated = database.update("Cart", values, buildIdSelection(uri.getLastPathSegment(), selection), selectionArgs);
				break;
			case 3:
				rowsUpdated = database.update("SearchHistory", values, selection, selectionArgs);
				break;
			case 4:
				rowsUpdated = database.update("SearchHistory", values, buildIdSelection(uri.getLastPathSegment(), selection), selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown provider uri: " + uri);
		}
		if (rowsUpdated > 0) {
			notifyUriChanged(uri);
		}
		return rowsUpdated;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (uriMatcher.match(uri)) {
			case 1:
				type = "vnd.android.cursor.dir/vnd.getit.askme-cart";
				break;
			case 2:
				type = "vnd.android.cursor.item/vnd.getit.askme-cart";
				break;
			case 3:
				type = "vnd.android.cursor.dir/vnd.getit.askme-searchhistory";
				break;
			case 4:
				type = "vnd.android.cursor.item/vnd.getit.askme-searchhistory";
				break;
		}
		return type;
	}

	/* helper methods */

	private void notifyUriChanged(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	/**
	 * Builds the row filter: id 5 with selection name=? gives _id=5 AND (name=?). The parentheses
	 * stop an OR in the caller's selection from bypassing the _id test. The id is the URI's last
	 * segment, which the # pattern limits to digits.
	 */
	private String buildIdSelection(String id, String selection) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("_id").append("=").append(id);
		if (!TextUtils.isEmpty(selection)) {
			buffer.append(" AND ").append('(').append(selection).append(')');
		}
		return buffer.toString();
	}
}
