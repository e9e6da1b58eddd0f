/*
 * Helpers for tests that wait on background work and check analytics. await polls a condition
 * between runs of the main looper's pending tasks. mixpanelEvents opens Mixpanel's SQLite database
 * read-only and lists each queued event's JSON, and hasEvent searches that text.
 */
package com.TelraLin.old1;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Waiting for background work, and reading what Mixpanel queued. */
final class Old1Support {

    private Old1Support() {
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    static boolean await(Callable<Boolean> condition) throws Exception {
        // The loop runs 200 rounds with a 50 ms sleep each, about 10 s. The condition is checked
        // after each idle, so results posted to the main thread are seen. false means time ran
        // out.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The events Mixpanel keeps in its database, as JSON text, oldest first. */
    static List<String> mixpanelEvents(Context context) {
        List<String> events = new ArrayList<String>();
        File file = context.getDatabasePath("mixpanel");
        // No database file yet means nothing has been queued, so an empty list is returned rather
        // than an error.
        if (!file.exists()) {
            return events;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Ordering by _id returns rows in insertion order, oldest first.
        try (Cursor cursor = db.rawQuery("SELECT data FROM events ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                events.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
        return events;
    }

    static boolean hasEvent(Context context, String name, String property) {
        for (String event : mixpanelEvents(context)) {
            // A plain text match. The event name must appear exactly as a quoted JSON value, while
            // the property string may appear anywhere in the same event. For example,
            // "\"First-Time\":true" must match that spacing exactly.
            if (event.contains("\"event\":\"" + name + "\"") && event.contains(property)) {
                return true;
            }
        }
        return false;
    }
}
