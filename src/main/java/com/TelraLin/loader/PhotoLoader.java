/*
 * Queries MediaStore's external images for their ids only, newest added first, and wraps each id's
 * content Uri in a Photo. deliverResult caches the list, so a restarted loader hands it back
 * without querying again.
 */
package com.TelraLin.loader;

import android.content.AsyncTaskLoader;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.TelraLin.model.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the device's photos from MediaStore, newest first; null when the store cannot be read.
 */
public class PhotoLoader extends AsyncTaskLoader<List<Photo>> {

    private List<Photo> photos;

    public PhotoLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (photos != null) {
            deliverResult(photos);
        } else {
            forceLoad();
        }
    }

    @Override
    public List<Photo> loadInBackground() {
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query gives no cursor when the provider returns none; the loader then delivers null
        // rather than an empty list.
        if (cursor == null) {
            return null;
        }
        List<Photo> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                result.add(new Photo(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        cursor.getLong(0))));
            }
        } finally {
            // Closed in finally, so the cursor is released even if building a Photo throws.
            cursor.close();
        }
        return result;
    }

    @Override
    public void deliverResult(List<Photo> data) {
        photos = data;
        super.deliverResult(data);
    }
}
