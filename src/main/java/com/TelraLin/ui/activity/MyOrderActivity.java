/*
 * Shows the signed-in user's orders. It posts the stored user id, turns the reply into one Order
 * per order item, and hands that list to OrderAdapter. The progress overlay replaces the list
 * while a request runs, and onResponse or onError swaps them back. Tapping an item's action either
 * opens ProductDetailActivity to reorder or shows OrderDetailFragment, whose onRetry callback runs
 * fetchOrders again.
 */
package com.TelraLin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelraLin.R;
import com.TelraLin.adapter.OrderAdapter;
import com.TelraLin.adapter.OrderItemListener;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.model.Order;
import com.TelraLin.model.OrderData;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.OrderFetchRequest;
import com.TelraLin.ui.fragment.OrderDetailFragment;
import com.TelraLin.ui.fragment.OrderFragmentListener;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends AppCompatActivity implements View.OnClickListener, OrderItemListener, ApiResponseListener, OrderFragmentListener {
    Context context;
    OrderFetchRequest orderRequest;
    /**
     * Hold the arrays from the latest parse. orderList is the list handed to the adapter and is
     * cleared on each successful reply.
     */
    JSONArray orders;
    JSONArray orderItems;
    ArrayList<Order> orderList;
    ImageView backButton;
    TextView headerText;
    private RecyclerView orderRecyclerView;
    private OrderAdapter orderAdapter;
    private RelativeLayout progressLayout;
    CircularProgressView progressView;

    private OrderDetailFragment orderDetailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        orderRecyclerView = (RecyclerView) findViewById(R.id.order_listing_recycler_view);
        progressLayout = (RelativeLayout) findViewById(R.id.rlProgressBar);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        progressView.setIndeterminate(true);
        progressView.setColor(getResources().getColor(R.color.askme_blue));
        progressView.startAnimation();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        orderRecyclerView.setLayoutManager(layoutManager);
        orderRecyclerView.setHasFixedSize(false);
        // Starts with an empty list so the RecyclerView has an adapter before the first reply
        // arrives.
        orderAdapter = new OrderAdapter(this, new ArrayList<Order>(), this);
        orderRecyclerView.setAdapter(orderAdapter);
        progressView.setIndeterminate(true);
        // The application context, used for the request, the toast and AppUtils.getUserId.
        context = getApplicationContext();
        orderList = new ArrayList<>();

        bindHeader();
        fetchOrders();
    }

    private void bindHeader() {
        headerText = (TextView) findViewById(R.id.tvHeader);
        backButton = (ImageView) findViewById(R.id.ivBackBtn);
        headerText.setText("Your Orders");
        backButton.setOnClickListener(new BackButtonListener(this));
    }

    /**
     * Returns an object holding user_id, or null if put throws. In that case fetchOrders sends
     * nothing and the overlay is not shown.
     */
    private JSONObject buildOrdersRequest() {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("user_id", AppUtils.getUserId(context));

        } catch (JSONException ex) {
            Crittercism.logHandledException(ex);
            jsonObject = null;
        }
        return jsonObject;
    }

    public void fetchOrders() {
        JSONObject orderRequestJson = buildOrdersRequest();
        if (orderRequestJson != null) {
            orderRecyclerView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            // Selects the order-fetch request by name with call type 0. The cast needs the factory
            // to return an OrderFetchRequest for this name.
            orderRequest = (OrderFetchRequest) ApiRequestFactory.create(context, 0, "ORDER_FETCH_VOLLEY", this);
            orderRequest.execute(orderRequestJson);
        }
    }

    @Override
    public void onResponse(String response, int callType) {

        // A null response leaves the overlay up and the list hidden.
        if (response != null) {
            orderRecyclerView.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            try {
                JSONObject jsonResp = new JSONObject(response);
                // Any status other than "success" (case ignored), including a missing one, shows
                // the toast and keeps the previous list.
                if (jsonResp.optString("status").equalsIgnoreCase("success")) {
                    orderList.clear();
                    // getJSONArray throws when data or order_items is missing. That abandons the
                    // parse after the list was cleared and before the adapter is updated.
                    orders = jsonResp.getJSONArray("data");

                    // Each item becomes its own Order carrying its parent's id, date, payment mode
                    // and formatted address. For example, two orders with 2 and 3 items give five
                    // rows.
                    for (int i = 0; i < orders.length(); i++) {
                        JSONObject jsonObject = orders.getJSONObject(i);
                        String orderId = jsonObject.optString("order_id");
                        String createdOn = jsonObject.optString("created_on");
                        String paymentMode = jsonObject.optString("payment_mode");
                        orderItems = jsonObject.getJSONArray("order_items");
                        JSONObject shippingAddress = jsonObject.optJSONObject("shipping_address");
                        String address = formatShippingAddress(shippingAddress);
                        // One OrderData is shared by every item of the same order.
                        OrderData orderDataObj = new OrderData();
                        for (int j = 0; j < orderItems.length(); j++) {
                            JSONObject orderItemJson = orderItems.getJSONObject(j);
                            String url = orderItemJson.optString("product_image_url");
                            String productName = orderItemJson.optString("product_name");
                            String status = orderItemJson.optString("status");
                            String price = orderItemJson.optString("item_price");
                            String offerId = orderItemJson.optString("offer_id");
                            String shippingCompany = orderItemJson.optString("shipping_company");
                            boolean isCancellable = orderItemJson.optBoolean("cancellable");
                            String subOrderId = orderItemJson.optString("sub_order_id");
                            // A missing quantity gives 0, so "0" is shown.
                            String qty = String.valueOf(orderItemJson.optInt("quantity"));
                            // optString returns "" for a missing key, so an absent shipping
                            // company or AWB number also shows "Not Available".
                            if (shippingCompany.equalsIgnoreCase("")) {
                                shippingCompany = "Not Available";
                            }
                            String awbNumber = orderItemJson.optString("awb_no");
                            if (awbNumber.equalsIgnoreCase("")) {
                                awbNumber = "Not Available";
                            }
                            Order orderObj = new Order(orderDataObj, createdOn, orderId, url, productName, status, price, paymentMode, address, shippingCompany, awbNumber, offerId, isCancellable, subOrderId, qty);
                            orderList.add(orderObj);
                        }
                    }
                    orderAdapter.setOrders(orderList);
                } else {
                    Toast.makeText(context, "No orders found", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Log.e("MyOrderActivity", "Error while parsing Json");
                Crittercism.logHandledException(e);
            }
        }
    }

    //Formats the shipping address as a single string
    private String formatShippingAddress(JSONObject shippingAddress) {
        // Returns "" for a null object. For example, name "N", address "12 Main St", an empty
        // landmark, city "C", state "S" and pincode "560001" give "N, \n12 Main St, C, S 560001".
        String address = "";
        if (shippingAddress != null) {
            StringBuilder addressBuilder = new StringBuilder();
            String city = shippingAddress.optString("city");
            String name = shippingAddress.optString("name");
            String pincode = shippingAddress.optString("pincode");
            String state = shippingAddress.optString("state");
            String addressLane = shippingAddress.optString("address");
            String landmark = shippingAddress.optString("landmark");
            if (name != null && !name.isEmpty()) {
                addressBuilder.append(name).append(", \n");
            }

            addressBuilder.append(addressLane).append(", ");
            // The text "null" is skipped because a JSON null can come through optString as that
            // string.
            if (landmark != null && !landmark.isEmpty() && !landmark.equalsIgnoreCase("null")) {
                addressBuilder.append(landmark).append(", ");
            }
            addressBuilder.append(city).append(", ");
            addressBuilder.append(state).append(" ");
            addressBuilder.append(pincode).append("");
            address = addressBuilder.toString();
        }
        return address;
    }

    @Override
    public void onError(VolleyError error) {
        // Shows the list again, so earlier results stay visible while the error is reported.
        orderRecyclerView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        Crittercism.logHandledException(error);
        AppUtils.handleNetworkError(error, this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onOrderAction(View itemView, Order order) {
        // The clicked view must be the TextView action button, and its label picks the action. The
        // order_again label starts ProductDetailActivity for that product; any other label shows
        // the detail dialog.
        TextView button = (TextView) itemView;


        if (button.getText().equals(itemView.getContext().getResources().getString(R.string.order_again))) {
            Intent productDetailActivityIntent = new Intent(this, ProductDetailActivity.class);
            productDetailActivityIntent.putExtra("id", order.getProductId());
            startActivity(productDetailActivityIntent);
        } else {
            showOrderDetail(order);
        }
    }

    private void showOrderDetail(Order order) {
        // One fragment is reused across taps, and each call resets its order and listener before
        // showing it.
        if (orderDetailFragment == null) {
            orderDetailFragment = new OrderDetailFragment();
        }
        orderDetailFragment.setOrder(order);
        orderDetailFragment.setListener(this);
        orderDetailFragment.showDialog(getSupportFragmentManager(), OrderDetailFragment.class.getSimpleName());
    }

    @Override
    public void onRetry(String apiName) {
        fetchOrders();
    }

    /**
     * Finishes the activity, the same effect as this activity's own onClick.
     */
    static class BackButtonListener implements View.OnClickListener {
        private final MyOrderActivity activity;

        BackButtonListener(MyOrderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
