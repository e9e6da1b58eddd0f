/*
 * Checks stock and price of a product's items with the server before buy now, then starts
 * checkout. AddToCartTask holds the items and the progress views. getCartStatusApi writes the
 * quantity into every item, posts their subscription ids plus any extra ids, and shows the
 * progress layout. The reply goes to onResponse, which updates the items from the server and
 * passes them to BackNavigator.startCheckout, or to onError. The outer fragment adds nothing of
 * its own.
 */
package com.TelraLin.ui.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.TelraLin.common.util.AppUtils;
import com.TelraLin.helper.BackNavigator;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.CartStatusRequest;
import com.TelraLin.provider.CartModel;
import com.TelraLin.ui.activity.ProductDetailActivity;
import com.android.volley.VolleyError;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Product page parts; here only the buy-now task.
 */
public class ProductDetailFragment extends Fragment {

    /**
     * Buy now: asks the server for the current status of the items (in stock, price), takes over
     * the prices and, when all are in stock, starts the checkout of these items.
     */
    public static class AddToCartTask implements ApiResponseListener {

        private final Activity activity;
        private final ArrayList<CartModel> items;
        /**
         * A single quantity for all items, written into each CartModel and sent with each id.
         */
        private final int quantity;
        private final ProductDetailActivity productActivity;
        private final RelativeLayout progressLayout;
        private final CircularProgressView progressView;

        public AddToCartTask(Activity activity, ArrayList<CartModel> items, int quantity, ProductDetailActivity productActivity,
                             RelativeLayout progressLayout, CircularProgressView progressView) {
            this.activity = activity;
            this.items = items;
            this.quantity = quantity;
            this.productActivity = productActivity;
            this.progressLayout = progressLayout;
            this.progressView = progressView;
        }

        /** Sends the status request for the items; the payload names extra subscription ids to include. */
        public void getCartStatusApi(String[] payload, int requestCode) {
            JSONObject body = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                for (CartModel item : items) {
                    // Changes the caller's CartModel objects, so the new quantity stays even if
                    // the request is never sent.
                    item.setProductQuantity(quantity);
                    array.put(new JSONObject().put("subscription_id", item.getProductSubscriptionId()).put("quantity", quantity));
                }
                for (String id : payload) {
                    // Extra ids must be decimal numbers; for anything else Long.parseLong throws
                    // NumberFormatException, which the JSONException catch does not take.
                    array.put(new JSONObject().put("subscription_id", Long.parseLong(id)).put("quantity", quantity));
                }
                body.put("items", array);
                body.put("user_id", AppUtils.getUserId(activity));
            } catch (JSONException e) {
                // When the body cannot be built, nothing is sent and no progress is shown.
                return;
            }
            progressLayout.setVisibility(View.VISIBLE);
            progressView.startAnimation();
            ((CartStatusRequest) ApiRequestFactory.create(activity, requestCode, "CART_STATUS_VOLLEY", this)).execute(body);
        }

        @Override
        public void onResponse(String response, int requestCode) {
            // Hidden first, so every outcome, including the error toasts, leaves the screen
            // usable.
            progressLayout.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(response);
                JSONArray data = json.optJSONArray("data");
                // The status is compared ignoring case, so "SUCCESS" also passes; a missing "data"
                // array counts as failure.
                if (!"success".equalsIgnoreCase(json.optString("status")) || data == null) {
                    Toast.makeText(activity, "Unable to process request, Please try again later.", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i = 0; i < data.length(); i++) {
                    JSONObject status = data.getJSONObject(i);
                    for (CartModel item : items) {
                        // Entries are matched by subscription id. Entries for extra payload ids or
                        // unknown ids change nothing, and items missing from data keep their old
                        // stock and price.
                        if (item.getProductSubscriptionId() == status.optLong("subscription_id")) {
                            item.setInStock(status.optBoolean("in_stock") ? 1 : 0);
                            // The server price replaces the local one only when present:
                            // {"subscription_id":12,"in_stock":true,"price":199} marks item 12 in
                            // stock at 199.
                            item.setProductPrice(status.optDouble("price", item.getProductPrice()));
                            if (item.getInStock() == 0) {
                                Toast.makeText(activity, item.getProductTitle() + " is out of stock.", Toast.LENGTH_SHORT).show();
                                // The first out-of-stock item ends the task with no checkout, and
                                // later entries of data are not applied.
                                return;
                            }
                        }
                    }
                }
                // Reached only when no matched item was out of stock.
                BackNavigator.startCheckout(productActivity, items);
            } catch (JSONException e) {
                Toast.makeText(activity, "Unable to process request, Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(VolleyError error) {
            progressLayout.setVisibility(View.GONE);
            // Leaves the error message to AppUtils.
            AppUtils.handleNetworkError(error, activity);
        }
    }
}
