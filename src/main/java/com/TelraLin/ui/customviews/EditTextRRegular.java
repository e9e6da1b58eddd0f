package com.TelraLin.ui.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText in Roboto Regular (roboto_regular.ttf from the assets), like TextViewRRegular.
 */
public class EditTextRRegular extends EditText {

    public EditTextRRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "roboto_regular.ttf"));
    }
}
