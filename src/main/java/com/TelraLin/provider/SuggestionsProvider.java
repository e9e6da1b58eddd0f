package com.TelraLin.provider;

import android.net.Uri;

/**
 * The SearchHistory table of AskmeProvider: the search box's history rows (is_history 1) and the
 * server's suggestions (is_history 0), each tagged with the app mode as search_category.
 */
public class SuggestionsProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.TelraLin.provider/SearchHistory");
}
