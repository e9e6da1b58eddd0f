/*
 * A TextView that switches to the Yantramanav Light font from the app's assets once inflation from
 * XML has finished.
 */
package com.TelraLin.ui.customviews.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewYMLight extends TextView {

	public TextViewYMLight(Context context) {
		super(context);
	}

	public TextViewYMLight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewYMLight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only views inflated from XML reach onFinishInflate; an instance created in code needs an
		// explicit loadTypeface call to get the font.
		loadTypeface();
	}
	
	public void loadTypeface() {
		Typeface yantramanav = Typeface.createFromAsset(getContext().getAssets(), "fonts/yantramanav/Yantramanav-Light.ttf");
		setTypeface(yantramanav);
	}

}
