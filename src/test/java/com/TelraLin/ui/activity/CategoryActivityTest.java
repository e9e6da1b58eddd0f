/*
 * Walks the two-level category picker. CategoryActivity loads its list from the ApiServer, and a
 * row tap starts SubCategoryActivity for a result. The chosen sub-category then flows back through
 * both screens with result code 200. Results are passed by hand with receiveResult, since
 * Robolectric doesn't route one activity's result to another.
 */
package com.TelraLin.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TelraLin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import askme.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Before
    public void setUp() {
        ApiServer.get();
    }

    private static String row(ListView list, int position) {
        // The adapter is asked for a fresh row view, so the check reads what it would render
        // without the ListView having laid out any children.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_sub_category_name)).getText().toString();
    }

    @Test
    public void theChosenCategoryAndSubCategoryReturnWithResult200() throws Exception {
        final CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        final ListView list = (ListView) categories.findViewById(R.id.lvCategory);
        ScreenWait.until(() -> list.getAdapter() != null);
        assertEquals(View.GONE, categories.findViewById(R.id.rlProgressBar).getVisibility());
        // Four rows come back, with Electronics at position 1.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Electronics", row(list, 1));

        // Clicking position 1 with id 1 starts the sub-category screen for request code 300 with
        // CategoryID 2, so the id sent differs from the row position.
        list.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult sub = shadowOf(categories).getNextStartedActivityForResult();
        assertEquals(300, sub.requestCode);
        assertEquals(2, sub.intent.getIntExtra("CategoryID", -1));

        // The child screen is built from the recorded intent, so it gets exactly the extras the
        // parent sent, and its header shows the parent category's name.
        final SubCategoryActivity subCategories = Robolectric.buildActivity(SubCategoryActivity.class, sub.intent).setup().get();
        assertEquals("Electronics", ((TextView) subCategories.findViewById(R.id.tvHeader)).getText().toString());
        final ListView subList = (ListView) subCategories.findViewById(R.id.lvCategory);
        ScreenWait.until(() -> subList.getAdapter() != null);
        assertEquals(2, subList.getAdapter().getCount());
        assertEquals("Headphones", row(subList, 1));
        subList.performItemClick(null, 1, 1);
        assertTrue(subCategories.isFinishing());
        assertEquals(200, shadowOf(subCategories).getResultCode());
        Intent chosen = shadowOf(subCategories).getResultIntent();
        assertEquals(22, chosen.getIntExtra("SubCategoryID", -1));
        assertEquals("Headphones", chosen.getStringExtra("SubCategoryName"));

        // receiveResult matches sub.intent to the recorded request and hands code 200 and the
        // chosen intent to the parent. The parent then finishes with its own 200 result, which
        // adds CategoryName.
        shadowOf(categories).receiveResult(sub.intent, 200, chosen);
        assertTrue(categories.isFinishing());
        assertEquals(200, shadowOf(categories).getResultCode());
        assertEquals("Electronics", shadowOf(categories).getResultIntent().getStringExtra("CategoryName"));
    }
}
