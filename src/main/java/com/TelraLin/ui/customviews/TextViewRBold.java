/*
 * Gives a TextView the roboto_bold.ttf font from the app's assets as soon as any of its
 * constructors runs.
 */
package com.TelraLin.ui.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewRBold extends TextView{

    public TextViewRBold(Context context, AttributeSet attrs, int style){
        super(context, attrs, style);
        applyCustomFont();
    }

    public TextViewRBold(Context context, AttributeSet attrs){
        super(context, attrs);
        applyCustomFont();
    }

    public TextViewRBold(Context context){
        super(context);
        applyCustomFont();
    }

    /**
     * Called by every constructor after the superclass setup. createFromAsset throws if the asset
     * is missing, and then construction fails.
     */
    public void applyCustomFont(){
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "roboto_bold.ttf");
        setTypeface(customFont);
    }
}
