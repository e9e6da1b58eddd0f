package com.TelraLin.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The field the OTP is typed into.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
