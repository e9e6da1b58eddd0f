/*
 * Shows the sub-categories of one category and returns the chosen one to the calling screen.
 * onCreate reads the category name and id from the extras, wires up the header and progress
 * overlay, then starts the fetch. The reply goes through parseSubCategories into subCategories,
 * which backs both the list adapter and the tap handler. Picking a row ends the screen with result
 * code 200 and both names and ids, while a network error closes it.
 */
package com.TelraLin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.adapter.SubCategoryAdapter;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.model.SubCategory;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show list of sub-categories
 *
 */
public class SubCategoryActivity extends BaseActivity implements ApiResponseListener {

    /**
     * These defaults are kept when the intent has no extras: an empty header and category id 0.
     */
    private String categoryName = "";
    private int categoryId = 0;
    private ListView listView;
    private RelativeLayout progressLayout;
    /**
     * Filled only by parseSubCategories. List positions index into it, so its order must match the
     * adapter's.
     */
    ArrayList<SubCategory> subCategories;
    private Context context;
    ApiRequest subCategoryRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        context = this;
        // get data from intent
        Bundle b = getIntent().getExtras();
        // If extras are present but a key is missing, getString gives null and getInt gives 0.
        if (b != null) {
            categoryName = b.getString("CategoryName");
            categoryId = b.getInt("CategoryID");
        }
        TextView header = (TextView) findViewById(R.id.tvHeader);
        header.setText(categoryName);
        ImageView backBtn = (ImageView) findViewById(R.id.ivBackBtn);
        backBtn.setOnClickListener(new BackButtonListener(this));
        listView = (ListView) findViewById(R.id.lvCategory);
        progressLayout = (RelativeLayout) findViewById(R.id.rlProgressBar);
        // The overlay takes clicks while it is visible, and it is hidden once the reply has been
        // handled.
        progressLayout.setOnClickListener(new ProgressClickListener(this));
        subCategories = new ArrayList<>();
        fetchSubCategories();
    }

    /**
     * fetch sub category from backend by category id.
     */
    private void fetchSubCategories() {
        Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context)
                + ", Fetching Sub-Category for a Category");
        // The category id is passed to the factory. Its response arrives in onResponse, and
        // failures arrive in onError, which closes this screen.
        subCategoryRequest = ApiRequestFactory.create(context, categoryId, "SUBCATEGORY_VOLLEY", this);
        subCategoryRequest.execute();
    }

    /**
     * this method is called when sub category response is received. After parsing all items it call {@link
     * SubCategoryActivity#showSubCategories() }
     */
    private void parseSubCategories(String response) {
        if (response != null) {
            Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context) + ", Got Sub-Category response");
            try {
                // The reply must be a JSON array of sub-category objects. A missing SubCategoryID
                // reads as 0 and a missing name as an empty string, while a missing CategoryID
                // falls back to the id this screen was opened with.
                JSONArray jarry = new JSONArray(response);
                int subCatCount = jarry.length();
                for (int i = 0; i < subCatCount; i++) {
                    SubCategory subCategory = new SubCategory();
                    JSONObject jobj = jarry.getJSONObject(i);
                    subCategory.setSubCategoryId(jobj.optInt("SubCategoryID"));
                    subCategory.setSubCategoryName(jobj.optString("SubCategoryName"));
                    subCategory.setCategoryId(jobj.optInt("CategoryID", categoryId));
                    subCategories.add(subCategory);
                }
            } catch (JSONException e) {
                // A parse error keeps the entries added before it, so a partial list is still
                // shown.
                Crittercism.logHandledException(e);
                Crittercism.leaveBreadcrumb("UaID - "
                        + AppUtils.getUaId(context)
                        + ", Parsing error for Sub-Category response");
                e.printStackTrace();
            }
        } else {
            Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context)
                    + ", Got Invalid Sub-Category response");
        }
        // This runs for null, malformed and valid replies alike, so the overlay is always removed
        // and the list shows whatever was parsed, possibly nothing.
        showSubCategories();
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * list of sub category are shown using this method.
     */
    private void showSubCategories() {
        if (subCategories != null) {
            // The adapter and the click listener share subCategories, so a row position maps
            // straight to its list entry.
            SubCategoryAdapter adapter = new SubCategoryAdapter(this, subCategories, 401);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new CategoryItemClickListener(this));
        }
    }

    /**
     * callback when user select one of the sub category from the list
     */
    private void selectSubCategory(SubCategory subcategory) {
        if (subcategory != null) {
            // Result code 200 is used rather than RESULT_OK, so the caller must check for 200. A
            // null item does nothing, and the screen stays open.
            Intent intent = new Intent();
            intent.putExtra("CategoryName", categoryName);
            intent.putExtra("CategoryID", categoryId);
            intent.putExtra("SubCategoryName", subcategory.getSubCategoryName());
            intent.putExtra("SubCategoryID", subcategory.getSubCategoryId());
            setResult(200, intent);
            finish();
        }
    }

    /**
     * This is callback method when we get data from backend by hitting fetchSubCategories
     */
    @Override
    public void onResponse(String response, int requestCode) {
        parseSubCategories(response);
    }

    @Override
    public void onError(VolleyError error) {
        // Errors are logged and reported through AppUtils, then the screen closes with the back
        // slide, so no retry is offered here.
        Crittercism.logHandledException(error);
        AppUtils.handleNetworkError(error, this);
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    /**
     * listener for catching back button pressed event.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeWithSlideOut();
    }

    /**
     * finishes current activity with animation.
     */
    final void closeWithSlideOut() {
        // The transition override follows finish so that the back slide replaces the default exit
        // animation.
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    /**
     * The header back arrow closes the screen directly without going through onBackPressed.
     */
    static class BackButtonListener implements View.OnClickListener {
        private final SubCategoryActivity activity;

        BackButtonListener(SubCategoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.closeWithSlideOut();
        }
    }

    /** Keeps taps from reaching the list under the progress overlay. */
    static class ProgressClickListener implements View.OnClickListener {
        ProgressClickListener(SubCategoryActivity activity) {
        }

        @Override
        public void onClick(View v) {
        }
    }

    static class CategoryItemClickListener implements AdapterView.OnItemClickListener {
        private final SubCategoryActivity activity;

        CategoryItemClickListener(SubCategoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes subCategories directly, which relies on the adapter showing
            // that list in the same order.
            activity.selectSubCategory(activity.subCategories.get(position));
        }
    }
}
