package com.TelraLin.model;

import android.net.Uri;

/**
 * A photo on the device, by its content Uri.
 */
public class Photo {

    private final Uri uri;

    public Photo(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
