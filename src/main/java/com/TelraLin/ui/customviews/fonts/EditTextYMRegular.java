/*
 * An EditText that uses the Yantramanav Regular font from the app's assets, applied in every
 * constructor and applied again after XML inflation.
 */
package com.TelraLin.ui.customviews.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextYMRegular extends EditText {

    public EditTextYMRegular(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Setting the font in each constructor means instances created in code get it too, not
		// only ones inflated from XML.
		loadTypeface();
	}

	public EditTextYMRegular(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadTypeface();
	}

	public EditTextYMRegular(Context context) {
		super(context);
		loadTypeface();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		loadTypeface();
	}

	/**
	 * createFromAsset reads the font file on each call and throws if the asset path is absent.
	 */
	public void loadTypeface() {
        Typeface yantramanav = Typeface.createFromAsset(getContext().getAssets(), "fonts/yantramanav/Yantramanav-Regular.ttf");
        setTypeface(yantramanav);
    }
}
