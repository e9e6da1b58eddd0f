package com.TelraLin.provider;

import android.net.Uri;

/**
 * The Cart table of AskmeProvider; its columns are CartModel.PROJECTION_COLUMNS.
 */
public class CartContract {

	public static final Uri CONTENT_URI = Uri.parse("content://com.TelraLin.provider/Cart");
}
