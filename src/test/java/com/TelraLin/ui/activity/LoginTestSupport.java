/*
 * Gives Robolectric tests two helpers and a small image provider. waitUntil polls a condition and
 * runs the main looper between checks, so that replies posted to the main thread get handled.
 * pngFile copies a PNG resource into a temporary file. MediaProvider is a content provider backed
 * by a static list of file paths: add stores a path and returns a content Uri whose numeric id is
 * its one-based position, and query maps such Uris back to those paths. A test must register the
 * provider, as PostReviewTest does under authority "media", before any of these Uris are resolved.
 */
package com.TelraLin.ui.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Waiting for the stand-in's replies, and the device's photos as MediaStore serves them. */
final class LoginTestSupport {

    private LoginTestSupport() {
    }

    /** Runs the main looper until the condition holds (replies arrive there), at most 60 s. */
    static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, 60,000 ms from now. The condition is checked before
        // anything is idled, so a condition that is already true returns at once.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs the callbacks queued on the main looper. Without this step, callbacks
            // posted there would not run while the test thread waits, and the loop would spin
            // until the timeout.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short pause lets background threads finish their work and post to the looper
                // before the next check.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, so callers such as lambdas in tests need no
                // throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /** A PNG file in a temporary folder. */
    static File pngFile() throws Exception {
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        // The resource is looked up relative to ApiServer's package and copied in 4096-byte
        // chunks. The loop ends when read returns -1 at end of stream, or when it returns 0.
        try (InputStream in = askme.server.ApiServer.class.getResourceAsStream("placeholder.png");
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return file;
    }

    /** The device's image store: rows of _id and _data (the file), registered for "media". */
    public static class MediaProvider extends ContentProvider {
        /**
         * This list is static and nothing shown clears it. Position i holds the file with id i +
         * 1.
         */
        static final List<String> files = new ArrayList<String>();

        /** Adds a photo file and returns its content Uri. */
        static Uri add(File file) {
            files.add(file.getAbsolutePath());
            // Ids are one-based and follow insertion order. The first file added gets id 1 and the
            // third gets id 3, which matches files.get(id - 1) in query.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are exactly the requested projection, in the caller's order.
            MatrixCursor cursor = new MatrixCursor(projection);
            String last = uri.getLastPathSegment();
            for (int id = 1; id <= files.size(); id++) {
                // If the last path segment is all digits, only the row with that id matches.
                // Otherwise every stored file is returned. For example, ".../media/2" yields just
                // the second path, while a Uri ending in a word lists them all.
                if (!last.matches("\\d+") || Integer.parseInt(last) == id) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // Every projected column other than _ID gets the file path. So _data, and
                        // any other column that is asked for, reads back the absolute path.
                        row[i] = projection[i].equals(MediaStore.Images.Media._ID) ? id : files.get(id - 1);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports PNG, which matches the files that pngFile writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported here. insert returns null, and delete and update below
            // report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
