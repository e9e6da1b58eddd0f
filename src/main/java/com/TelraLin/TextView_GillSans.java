/*
 * TextView that switches to the GillSans.ttf font from assets. Every constructor calls createFont,
 * so views inflated from layouts and views built in code both get the font. Each new instance
 * loads the file again.
 */
package com.TelraLin;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextView_GillSans extends TextView {
	
	public TextView_GillSans(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createFont();
	}

	public TextView_GillSans(Context context, AttributeSet attrs) {
		super(context, attrs);
		createFont();
	}

	public TextView_GillSans(Context context) {
		super(context);
		createFont();
	}
	
	public void createFont() {
		
		Typeface font =Typeface.createFromAsset(getContext().getAssets(),"GillSans.ttf");
		setTypeface(font);
	}

}
