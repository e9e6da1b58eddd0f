package com.TelraLin.model;

import android.graphics.Bitmap;

/**
 * A photo attached to a review: its bitmap, its file and the MediaId the server gave it.
 */
public class ReviewImage {

    private Bitmap bitmap;
    private String path;
    private String mediaId;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }
}
