package com.TelraLin;

import android.app.Dialog;
import android.content.Context;

/**
 * The themed dialog of the voucher popups.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
}
