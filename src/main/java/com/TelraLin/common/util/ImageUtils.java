package com.TelraLin.common.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the images the user picks or takes.
 */
public class ImageUtils {

    /** Longest side a decoded image is scaled down to, at most. */
    private static final int MAX_SIDE = 1024;

    /**
     * The file path of an image Uri: a file Uri's own path, or the MediaStore data column of a
     * content Uri; null when it has none.
     */
    public static String getPathFromUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Saves a camera picture as a JPEG file of the app and returns its Uri, null if that fails. */
    public static Uri saveBitmap(Context context, Bitmap bitmap) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + bitmap.hashCode() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return Uri.fromFile(file);
    }

    /** Decodes an image file, scaled down by powers of two to fit MAX_SIDE; null if it cannot. */
    public static Bitmap decodeBitmap(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
