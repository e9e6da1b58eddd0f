/*
 * Lets the user pick a category. The category list is fetched once when the screen is created,
 * parsed from a JSON array into SubCategory objects and shown in a ListView. Tapping a row logs
 * the choice and opens SubCategoryActivity for a result. When that screen returns result code 200,
 * this screen passes the code and data to its own caller and closes. A network error reports the
 * problem and closes the screen.
 */
package com.TelraLin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.adapter.SubCategoryAdapter;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.common.util.TrackingEvents;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.model.SubCategory;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends BaseActivity implements ApiResponseListener {
    private Context context;
    /**
     * Filled by parseCategories and indexed by list position on tap, so its order must match the
     * adapter built from it.
     */
    ArrayList<SubCategory> categories;
    private RelativeLayout progressLayout;
    private ListView categoryList;
    ApiRequest volleyRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        context = this;
        TextView headerTV = (TextView) findViewById(R.id.tvHeader);
        headerTV.setText(getString(R.string.select_category));
        ImageView backBtn = (ImageView) findViewById(R.id.ivBackBtn);
        backBtn.setOnClickListener(new CategoryBackClickListener(this));
        categoryList = (ListView) findViewById(R.id.lvCategory);
        progressLayout = (RelativeLayout) findViewById(R.id.rlProgressBar);
        // The overlay stays up until parseCategories finishes, whether parsing succeeded or not;
        // while shown, its no-op click listener takes taps.
        progressLayout.setVisibility(View.VISIBLE);
        progressLayout.setOnClickListener(new CategoryProgressClickListener(this));
        categories = new ArrayList<>();
        fetchCategories();
    }

    private void fetchCategories() {
        Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context) + ", Fetching category list for ads");
        // Request code 400 identifies this call; onResponse ignores the code because no other
        // request is sent from this screen.
        volleyRequest = ApiRequestFactory.create(context, 400, "CATEGORY_VOLLEY", this);
        volleyRequest.execute();
    }

    /**
     * A missing CategoryID or parent_category_id becomes 0, and a missing CategoryName becomes "".
     * For example, [{"CategoryID":5,"CategoryName":"Cars"}] gives one entry with id 5, name "Cars"
     * and parent 0. If an element fails partway, the entries added before it stay. The list is
     * shown in every case, even when it is empty.
     */
    private void parseCategories(String responseStr) {
        if (responseStr != null) {
            Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context) + ", Got Category response");
            try {
                // The body must be a top-level JSON array; an object or other text throws and ends
                // up in the catch below.
                JSONArray resultArray = new JSONArray(responseStr);
                int length = resultArray.length();
                for (int i = 0; i < length; i++) {
                    SubCategory categoryObject = new SubCategory();
                    JSONObject dataObject = resultArray.getJSONObject(i);
                    categoryObject.setCategoryId(dataObject.optInt("CategoryID"));
                    categoryObject.setCategoryName(dataObject.optString("CategoryName"));
                    categoryObject.setParentCategoryId(dataObject.optInt("parent_category_id", 0));
                    categories.add(categoryObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crittercism.logHandledException(e);
                Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context) + ", Parsing error for Category response");
            }
        } else {
            Crittercism.leaveBreadcrumb("UaID - " + AppUtils.getUaId(context) + ", Got invalid Category response");
        }
        showCategories();
        progressLayout.setVisibility(View.GONE);
    }

    private void showCategories() {
        if (categories != null) {
            // A new adapter is built from the same categories list, so row positions line up with
            // list indices.
            SubCategoryAdapter adapter = new SubCategoryAdapter(this, categories, 400);
            categoryList.setAdapter(adapter);
            categoryList.setOnItemClickListener(new CategoryItemClickListener(this));
        }
    }

    /**
     * Ignores null. "App Mode" is added after ParamEventLogger.logEvent and before
     * AnalyticsTracker.track, so the map holds different contents at the time of each call.
     */
    private void openSubCategory(SubCategory categoryObject) {
        if (categoryObject != null) {
            String categoryId = Integer.toString(categoryObject.getCategoryId());
            String appMode = AppUtils.getAppMode();
            HashMap<String, String> Params = new HashMap<String, String>();
            Params.put("Deal Click", categoryId);
            ParamEventLogger.logEvent(TrackingEvents.ADS_CATEGORY_EVENT, Params);
            Params.put("App Mode", appMode);
            AnalyticsTracker.track(TrackingEvents.ADS_CATEGORY_EVENT, Params, context);

            EventTracker.trackEvent("Ads Category Listing", TrackingEvents.ADS_CATEGORY_EVENT, "Ad Click", categoryId + "," + appMode);
            Intent intent = new Intent(CategoryActivity.this, SubCategoryActivity.class);
            intent.putExtra("CategoryName", categoryObject.getCategoryName());
            intent.putExtra("CategoryID", categoryObject.getCategoryId());
            // Only resultCode is checked in onActivityResult, so the request code 300 is not used
            // to tell results apart.
            startActivityForResult(intent, 300);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CategoryActivity", "category requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Any other result code, including a plain back press from the sub-category screen, leaves
        // this screen open.
        if (resultCode == 200) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitScreen();
    }

    final void exitScreen() {
        finish();
        this.overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    @Override
    public void onResponse(String response, int requestCode) {
        parseCategories(response);
    }

    @Override
    public void onError(VolleyError error) {
        // Logs the error, lets AppUtils.handleNetworkError report it, then closes the screen with
        // the back animation without showing the list.
        Log.d("CategoryActivity", "category error:" + error);
        Crittercism.logHandledException(error);
        AppUtils.handleNetworkError(error, this);
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    static class CategoryBackClickListener implements View.OnClickListener {
        private final CategoryActivity activity;

        CategoryBackClickListener(CategoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.exitScreen();
        }
    }

    /** Keeps taps from reaching the list under the progress overlay. */
    static class CategoryProgressClickListener implements View.OnClickListener {
        CategoryProgressClickListener(CategoryActivity activity) {
        }

        @Override
        public void onClick(View v) {
        }
    }

    static class CategoryItemClickListener implements AdapterView.OnItemClickListener {
        private final CategoryActivity activity;

        CategoryItemClickListener(CategoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the categories list directly, which relies on the adapter
            // having been built from that same list.
            activity.openSubCategory(activity.categories.get(position));
        }
    }
}
