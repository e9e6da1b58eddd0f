/*
 * Creates the askme.db schema at version 1 and hands out one shared helper. getInstance keeps the
 * application context, not the caller's, so the single instance can outlive any screen. It is
 * synchronized so two threads can't build two helpers.
 */
package com.TelraLin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database with the tables Cart and SearchHistory behind AskmeProvider.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance;

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private DatabaseHelper(Context context) {
		super(context, "askme.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A product is in the cart at most once: a second insert of it fails and the provider
		// returns null.
		db.execSQL("CREATE TABLE Cart (_id INTEGER PRIMARY KEY AUTOINCREMENT, product_subscription_id INTEGER UNIQUE, "
				+ "product_title TEXT, product_image_url TEXT, product_quantity INTEGER, product_price REAL, ndd_city TEXT, "
				+ "store_type INTEGER, is_in_stock INTEGER, seller_id INTEGER, is_cod_available INTEGER, is_serviceable INTEGER, "
				+ "serviceable_error_reason TEXT, analytics_source TEXT, l1_category TEXT, l2_category TEXT, l3_category TEXT)");
		// SearchHistory has no unique column, so the same query can be stored more than once.
		db.execSQL("CREATE TABLE SearchHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, search_query TEXT, listing_id TEXT, "
				+ "label TEXT, type TEXT, city TEXT, area TEXT, latitude TEXT, longitude TEXT, address TEXT, offer_id TEXT, "
				+ "query_date INTEGER, is_history INTEGER, search_category INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards both tables with their rows, cart and search history alike,
		// and recreates them empty through onCreate.
		db.execSQL("DROP TABLE IF EXISTS Cart");
		db.execSQL("DROP TABLE IF EXISTS SearchHistory");
		onCreate(db);
	}
}
