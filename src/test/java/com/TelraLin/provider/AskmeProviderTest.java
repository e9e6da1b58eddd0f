/*
 * Exercises the app's content provider through the application's ContentResolver, on the cart
 * table at CartContract.CONTENT_URI and the suggestions table at SuggestionsProvider.CONTENT_URI.
 * setUp empties both tables before each test, so every count starts from zero. Each row URI
 * returned by insert is reused to query, update and delete that one row. CartModel and
 * SuggestionItem are built from cursors already moved to their first row.
 */
package com.TelraLin.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.TelraLin.AskMe;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AskmeProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // the database helper is one per process, so rows of earlier tests are still there
        resolver.delete(CartContract.CONTENT_URI, null, null);
        resolver.delete(SuggestionsProvider.CONTENT_URI, null, null);
    }

    /**
     * Builds a complete cart row in which only the subscription id and title vary. The duplicate
     * test relies on reusing the same subscription id.
     */
    private static ContentValues cartRow(long subscriptionId, String title) {
        ContentValues values = new ContentValues();
        values.put("product_subscription_id", subscriptionId);
        values.put("product_title", title);
        values.put("product_quantity", 1);
        values.put("product_price", 549.0);
        values.put("is_serviceable", 1);
        return values;
    }

    @Test
    public void cartRowsAreInsertedReadUpdatedAndDeletedByRowUri() {
        Uri row = resolver.insert(CartContract.CONTENT_URI, cartRow(9005, "Basmati Rice 5 kg"));
        resolver.insert(CartContract.CONTENT_URI, cartRow(9006, "Green Tea 100 bags"));

        // try-with-resources closes each cursor. Querying a row URI returns exactly one row.
        try (Cursor c = resolver.query(row, CartModel.PROJECTION_COLUMNS, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            CartModel model = new CartModel(c);
            assertEquals(9005, model.getProductSubscriptionId());
            assertEquals("Basmati Rice 5 kg", model.getProductTitle());
        }

        ContentValues quantity = new ContentValues();
        quantity.put("product_quantity", 3);
        // the row uri and the caller's selection are ANDed: a selection the row fails changes nothing
        assertEquals(0, resolver.update(row, quantity, "product_quantity > ?", new String[]{"1"}));
        // With no extra selection, the row's own id matches, so exactly one row changes. The
        // second row keeps quantity 1, which is why the quantity=3 query that follows counts 1.
        assertEquals(1, resolver.update(row, quantity, null, null));
        try (Cursor c = resolver.query(CartContract.CONTENT_URI, null, "product_quantity=?", new String[]{"3"}, null)) {
            assertEquals(1, c.getCount());
        }

        // After this delete only the Green Tea row is left, so the full query counts 1.
        assertEquals(1, resolver.delete(row, null, null));
        try (Cursor c = resolver.query(CartContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void aProductIsInTheCartOnlyOnce() {
        assertTrue(resolver.insert(CartContract.CONTENT_URI, cartRow(9001, "Galaxy Note Phone")) != null);
        // Inserting a second row with the same subscription id returns null instead of a URI, so
        // callers of insert need to check for null.
        assertNull(resolver.insert(CartContract.CONTENT_URI, cartRow(9001, "Galaxy Note Phone")));
    }

    @Test
    public void searchHistoryRowsAreInsertedReadUpdatedAndDeleted() {
        ContentValues values = new ContentValues();
        values.put("search_query", "spice");
        values.put("is_history", 1);
        values.put("search_category", AskMe.MODE_LISTINGS);
        Uri row = resolver.insert(SuggestionsProvider.CONTENT_URI, values);

        ContentValues label = new ContentValues();
        label.put("label", "Spice Route Restaurant");
        // The update touches only the label. search_query keeps its inserted value, as the
        // assertions below confirm.
        assertEquals(1, resolver.update(row, label, null, null));
        try (Cursor c = resolver.query(row, null, null, null, null)) {
            c.moveToFirst();
            SuggestionItem item = new SuggestionItem(c);
            assertEquals("Spice Route Restaurant", item.getName());
            assertEquals("spice", item.getSearchQuery());
        }
        assertEquals(1, resolver.delete(row, null, null));
        // Deleting an already deleted row returns 0 instead of throwing.
        assertEquals(0, resolver.delete(row, null, null));
    }

    @Test
    public void aRowUriIsRefusedForInsertAndAnUnknownUriEverywhere() {
        // withAppendedId builds a URI ending in /1. Insert accepts only the collection URI and
        // rejects this one.
        Uri cartRow = ContentUris.withAppendedId(CartContract.CONTENT_URI, 1);
        Uri unknown = Uri.parse("content://com.TelraLin.provider/Orders");
        try {
            resolver.insert(cartRow, cartRow(1, "x"));
            fail("insert on a row uri");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.query(unknown, null, null, null, null);
            fail("query on an unknown uri");
        } catch (IllegalArgumentException expected) {
        }
        // For an unknown URI, getType returns null, while query throws IllegalArgumentException.
        assertNull(resolver.getType(unknown));
    }
}
