package com.TelraLin.ui.activity;

import android.support.v7.app.AppCompatActivity;

import com.TelraLin.R;

/**
 * Base of the app's screens.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Closes the screen, sliding back to the one before. */
    public void closeActivity() {
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }
}
