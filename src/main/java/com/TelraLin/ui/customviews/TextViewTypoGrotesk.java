/*
 * Gives a TextView the typo_grotesk_demo.otf OpenType font from the app's assets as soon as any of
 * its constructors runs.
 */
package com.TelraLin.ui.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewTypoGrotesk extends TextView{

    public TextViewTypoGrotesk(Context context, AttributeSet attrs, int style){
        super(context, attrs, style);
        applyCustomFont();
    }

    public TextViewTypoGrotesk(Context context, AttributeSet attrs){
        super(context, attrs);
        applyCustomFont();
    }

    public TextViewTypoGrotesk(Context context){
        super(context);
        applyCustomFont();
    }

    /**
     * Called by every constructor after the superclass setup. createFromAsset throws if the asset
     * is missing, and then construction fails.
     */
    public void applyCustomFont(){
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "typo_grotesk_demo.otf");
        setTypeface(customFont);
    }
}
