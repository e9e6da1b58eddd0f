package com.TelraLin.ui.activity;

import android.support.v7.app.AppCompatActivity;

import com.TelraLin.R;

/**
 * Base of the app's screens.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** True when the app may read the device's photos (the storage permission is granted). */
    public boolean hasStoragePermission() {
        return android.support.v4.content.ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** Closes the screen, sliding back to the one before. */
    public void closeActivity() {
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }
}
