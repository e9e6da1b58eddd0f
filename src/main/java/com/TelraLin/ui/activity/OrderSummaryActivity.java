/*
 * Prices the cart items handed in by the intent on the server, lets the user apply a coupon and
 * pick a payment mode, then creates the order. Each call goes through ApiRequestFactory with this
 * activity as listener, and onResponse branches on the request type: 424 prices the order, 426
 * checks a coupon and re-prices, 436 decides whether login is needed, 100 stores login details and
 * opens OTP entry, and 425 creates the order. The adapter's item list is state that checks,
 * removals, request bodies and replies all share, and the cart provider is kept in step with it.
 * Ordering needs a priced order first.
 */
package com.TelraLin.ui.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.adapter.OrderItemsAdapter;
import com.TelraLin.adapter.PriceChangeListener;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.common.address.AddressManager;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.model.AddressData;
import com.TelraLin.network.ApiRequest;
import com.TelraLin.network.ApiRequestFactory;
import com.TelraLin.network.ApiResponseListener;
import com.TelraLin.network.CheckCouponRequest;
import com.TelraLin.network.CreateOrderRequest;
import com.TelraLin.network.OrderValueRequest;
import com.TelraLin.network.VerifyOrderRequest;
import com.TelraLin.provider.CartContract;
import com.TelraLin.provider.CartModel;
import com.TelraLin.ui.customviews.PriceChangeDialog;
import com.TelraLin.ui.customviews.PriceChangeDialogListener;
import com.TelraLin.ui.customviews.RecyclerDividerDecoration;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummaryActivity extends BaseActivity implements TextWatcher, View.OnClickListener, PriceChangeListener, ApiResponseListener, PriceChangeDialogListener {
    private static final String TAG = OrderSummaryActivity.class.getSimpleName();
    /**
     * 0 when the intent has no extra. trackOrderCreated logs 0 as "Buy now" and any other value as
     * "Cart".
     */
    private int checkoutType;
    /**
     * totalPrice and totalDiscount come from the last 424 reply, and shippingCost is the sum of
     * that reply's per-item shipping charges. totalAmount is summed locally as price times
     * quantity while the request body is built. Example: items at 250 x 2 and 100 x 1 give
     * totalAmount 600.0 before any reply arrives.
     */
    double totalPrice, totalDiscount, shippingCost, totalAmount;
    /**
     * Holds a PaymentModeRestriction ordinal. It is set by a successful coupon check and goes back
     * to 0 (ALL) when either price dialog answer drops the coupon.
     */
    int paymentModeRestriction;
    /**
     * Read once from the user_login_pref preferences in readIntent. The login reply writes new
     * values to preferences but not to these fields.
     */
    String uaId, userId;
    /**
     * Set just before the 424, 425 and 426 calls. onResponse itself branches on the type handed
     * back with the reply.
     */
    private int requestType;
    TextView addressText;
    EditText couponEdit;
    TextView subtotalText, shippingChargesText, shippingFreeText, discountText, totalText;
    LinearLayout discountLayout;
    TextView placeOrderButton, applyCouponButton, couponStatus;
    RadioButton payOnlineRadio, codRadio;
    RelativeLayout progressLayout;
    TextView errorTitle, errorSubTitle, retryButton;
    ImageView errorImage;
    /**
     * The data object of the last successful summary reply, cleared by a failure reply. While it
     * is null, placeOrder and verifyOrder do nothing.
     */
    JSONObject orderData;
    // When set, the order is placed as soon as the refreshed order summary arrives
    boolean verified, placeOrderAfterRefresh = false;
    /**
     * May be null when neither the intent nor the address store supplies one. fetchOrderSummary
     * then sends nothing, and the coupon button refuses to check.
     */
    AddressData shippingAddress;
    String userName, mobileNumber;
    /**
     * Kept in step with shippingAddress and used in the COD unavailability text that
     * updateItemServiceability writes.
     */
    String shippingPincode;
    OrderItemsAdapter orderItemsAdapter;
    /**
     * Empty means no coupon. It is set only from a successful coupon reply, and it is cleared by a
     * failed check, by error 1112 and by either price dialog answer. buildOrderSummaryJson sends
     * it as the only promo code when it is not empty.
     */
    String couponCode = "";

    /**
     * Views are set up before readIntent because readIntent fills the adapter. The address text
     * and the summary request need the fields that readIntent sets, so this order must hold.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crittercism.leaveBreadcrumb("User On order summary page");
        setContentView(R.layout.activity_order_summary);
        initViews();
        readIntent(getIntent());
        refreshAddress();
        fetchOrderSummary();
    }

    private void initViews() {
        initPlaceOrderButton();
        initHeader();
        initAddressViews();
        initOrderItemsList();
        initCouponViews();
        initPaymentViews();
        initProgressLayout();
        initErrorViews();
    }

    private void initPlaceOrderButton() {
        placeOrderButton = (TextView) findViewById(R.id.tvPlaceOrder);
        placeOrderButton.setOnClickListener(this);
    }

    private void initHeader() {
        ImageView backBtn = (ImageView) findViewById(R.id.ivBackBtn);
        backBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.tvHeader)).setText("Order Summary");
    }

    private void initPaymentViews() {
        payOnlineRadio = (RadioButton) findViewById(R.id.rbtnPayOnline);
        codRadio = (RadioButton) findViewById(R.id.rbtnCashOnDelivery);
    }

    private void initCouponViews() {
        couponEdit = (EditText) findViewById(R.id.edtCoupon);
        couponEdit.addTextChangedListener(this);
        applyCouponButton = (TextView) findViewById(R.id.tvApplyCoupon);
        applyCouponButton.setOnClickListener(this);
        couponStatus = (TextView) findViewById(R.id.tvCouponStatus);
        subtotalText = (TextView) findViewById(R.id.tvCartSubtotalValue);
        shippingChargesText = (TextView) findViewById(R.id.tvShippingCharges);
        shippingFreeText = (TextView) findViewById(R.id.tvShippingFree);
        discountText = (TextView) findViewById(R.id.tvDiscountValue);
        totalText = (TextView) findViewById(R.id.tvTotalValue);
        discountLayout = (LinearLayout) findViewById(R.id.llDiscount);
    }

    private void initOrderItemsList() {
        // The adapter starts with an empty list and readIntent swaps in the intent's items. Every
        // later check and request reads the list back through getItems.
        orderItemsAdapter = new OrderItemsAdapter(new ArrayList<CartModel>(), this);
        RecyclerView itemsView = (RecyclerView) findViewById(R.id.rvOrderItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        itemsView.setLayoutManager(layoutManager);
        itemsView.addItemDecoration(new RecyclerDividerDecoration(this, R.drawable.recycler_divider));
        itemsView.setHasFixedSize(false);
        itemsView.setAdapter(orderItemsAdapter);
        itemsView.setNestedScrollingEnabled(false);
    }

    private void initAddressViews() {
        addressText = (TextView) findViewById(R.id.tvAddress);
        findViewById(R.id.tvChangeAddress).setOnClickListener(this);
        findViewById(R.id.imgEditAddress).setOnClickListener(this);
    }

    private void initProgressLayout() {
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress_layout);
        progressLayout.setOnClickListener(new ProgressLayoutClickListener(this));
    }

    private void initErrorViews() {
        errorImage = (ImageView) findViewById(R.id.iv_error_image);
        errorTitle = (TextView) findViewById(R.id.tv_error_title);
        errorSubTitle = (TextView) findViewById(R.id.tv_error_sub_title);
        retryButton = (TextView) findViewById(R.id.tv_retry_btn);
    }

    private void readIntent(Intent intent) {
        checkoutType = intent.getIntExtra("checkout_type", 0);

        // Without this extra the list stays empty, so the summary request goes out with no order
        // items.
        ArrayList<CartModel> cartItems = intent.getParcelableArrayListExtra("cart_Item_List");
        if (cartItems != null)
            orderItemsAdapter.setItems(cartItems);
        // An address passed in the intent wins over the saved one. With neither, the address stays
        // null until the user enters one.
        if (intent.getParcelableExtra("address_object") != null)
            shippingAddress = intent.getParcelableExtra("address_object");
        else shippingAddress = AddressManager.getInstance(this).getDefaultAddress();
        // All five values come from the same preferences file. verified decides later whether a
        // COD order needs the verify step and whether a contact block goes into the summary
        // request.
        uaId = getSharedPreferences("user_login_pref", Context.MODE_PRIVATE).getString("ua_id", null);
        userId = getSharedPreferences("user_login_pref", Context.MODE_PRIVATE).getString("user_id", null);
        verified = getSharedPreferences("user_login_pref", Context.MODE_PRIVATE).getBoolean("verified", false);
        userName = getSharedPreferences("user_login_pref", Context.MODE_PRIVATE).getString("user_name", null);
        mobileNumber = getSharedPreferences("user_login_pref", Context.MODE_PRIVATE).getString("mobile_number", null);
        if (shippingAddress != null) shippingPincode = shippingAddress.getPincode();

    }

    private void refreshAddress() {
        setAddressText();
    }

    /**
     * Formats the address as "Name, Street, City, State PIN", then a landmark line, a contact line
     * and an email line. The landmark and email lines are left out when empty. With a null address
     * the view keeps its previous text.
     */
    private void setAddressText() {
        if (shippingAddress != null) {
            StringBuilder addressBuilder = new StringBuilder();
            addressBuilder.append(shippingAddress.getName()).append(", ");
            addressBuilder.append(shippingAddress.getStreet()).append(", ");
            addressBuilder.append(shippingAddress.getCity()).append(", ");
            addressBuilder.append(shippingAddress.getState()).append(" ");
            addressBuilder.append(shippingAddress.getPincode()).append("\n");
            if (!AppUtils.isEmpty(shippingAddress.getLandmark()))
                addressBuilder.append("Landmark: ").append(shippingAddress.getLandmark()).append("\n");
            addressBuilder.append("Contact no:").append(shippingAddress.getMobileNumber());
            if (!AppUtils.isEmpty(shippingAddress.getEmail()))
                addressBuilder.append("\nEmail: ").append(shippingAddress.getEmail()).append("");

            // Also refreshes the pincode, so COD messages built after an address change name the
            // new one.
            shippingPincode = shippingAddress.getPincode();

            addressText.setText(addressBuilder);
        }
    }

    /**
     * The subtotal is summed locally from the adapter's prices and quantities, while total,
     * discount and shipping come from the last 424 reply. Example: prices 250 x 2 and 100 x 1 show
     * "₹ 600.0". A discount of 0 hides its row, and a shipping cost of 0 shows the free label
     * instead of an amount.
     */
    private void updatePriceSummary() {
        ArrayList<CartModel> items = orderItemsAdapter.getItems();
        int count = items.size();
        float subTotal = 0;

        for (int i = 0; i < count; i++) {
            subTotal += items.get(i).getProductPrice() * items.get(i).getProductQuantity();
        }

        // showPriceChangeDialog later parses this text back to a number, so the format must stay
        // the rupee sign, a space and the plain value.
        subtotalText.setText(String.format("\u20b9 %s", String.valueOf(subTotal)));
        totalText.setText(String.format("\u20b9 %s", String.valueOf(totalPrice)));

        if (Double.compare(totalDiscount, 0.0) == 0)
            discountLayout.setVisibility(View.GONE);
        else {
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText(String.format("- \u20b9 %s", String.valueOf(totalDiscount)));
        }
        if (Double.compare(shippingCost, 0.0) == 0) {
            shippingFreeText.setVisibility(View.VISIBLE);
            shippingChargesText.setVisibility(View.GONE);
        } else {
            shippingFreeText.setVisibility(View.GONE);
            shippingChargesText.setVisibility(View.VISIBLE);
            shippingChargesText.setText(String.format("\u20b9 %s", String.valueOf(shippingCost)));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The checks run in this order: every item must be serviceable, then for COD every
            // item must also have COD available. A coupon restricted to the other payment mode
            // opens the price dialog instead of ordering. A COD order from an unverified user goes
            // through verifyOrder first.
            case R.id.tvPlaceOrder:
                if (allItemsServiceable()) {
                    if (codRadio.isChecked()) {
                        if (allItemsNddServiceable()) {
                            // The dialog is given the current discount as its last figure. Either
                            // of its answers drops the coupon and re-prices.
                            if (paymentModeRestriction == PaymentModeRestriction.PREPAID_ONLY.ordinal()) {
                                showPriceChangeDialog("Prepaid Only", totalDiscount);
                            } else {
                                if (verified)
                                    placeOrder();
                                else verifyOrder();
                            }
                        } else
                            showCodNotAvailableDialog(true);
                    } else {
                        // Prepaid with a COD-only coupon goes through the same dialog. Otherwise
                        // prepaid orders are placed without the verify step.
                        if (paymentModeRestriction == PaymentModeRestriction.COD_ONLY.ordinal()) {
                            showPriceChangeDialog("COD", totalDiscount);
                        } else {
                            placeOrder();
                        }
                    }
                } else showCodNotAvailableDialog(false);
                break;

            case R.id.ivBackBtn:
                finish();
                overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
                break;

            // Edits the current address in the entry screen. onActivityResult acts on result code
            // 208 by taking the returned address_object and re-pricing.
            case R.id.imgEditAddress:
                Intent addressEditIntent = new Intent(this, AddressEntryActivity.class);

                addressEditIntent.putExtra("edit_address_action", true);
                addressEditIntent.putExtra("address_object", shippingAddress);
                startActivityForResult(addressEditIntent, 308);
                break;

            case R.id.tvChangeAddress:
                openAddressChange();
                break;

            case R.id.tvApplyCoupon:
                // The keyboard is hidden before the request goes out. The coupon needs an address
                // because a successful check starts a summary fetch, and that fetch sends nothing
                // without one.
                if (couponEdit.getText().length() > 0) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(couponEdit.getWindowToken(), 0);

                    if (shippingAddress != null) {
                        checkCoupon();
                    } else
                        Toast.makeText(this, "Please enter Shipping Address.", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, "Please enter a valid coupon code.", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * A verified user picks from saved addresses, and anyone else edits the single address in the
     * entry screen. Both paths use request code 308 and log the same analytics event.
     */
    private void openAddressChange() {
        if (verified) {
            Intent addressEditIntent = new Intent(this, AddressListActivity.class);
            addressEditIntent.putExtra("is_for_selection", true);
            startActivityForResult(addressEditIntent, 308);
            trackAddressChange();

        } else {
            Intent addressEditIntent = new Intent(this, AddressEntryActivity.class);

            addressEditIntent.putExtra("edit_address_action", true);
            addressEditIntent.putExtra("address_object", shippingAddress);
            startActivityForResult(addressEditIntent, 308);
            trackAddressChange();
        }
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Branches on the result code only, whatever the request code. 208 takes the returned address
     * and re-prices with it. 105 places the order if the user is now logged in, which ends the
     * login and OTP path started from the verify reply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 208) {
            // If the extra is absent the field becomes null, so the old text stays on screen and
            // no new summary is fetched.
            shippingAddress = data.getParcelableExtra("address_object");
            setAddressText();
            if (shippingAddress != null) {
                fetchOrderSummary();
            }

        } else if (resultCode == 105) {
            if (AppUtils.isLoggedIn(this)) {
                placeOrder();
            }
        }
    }

    private void showProgress(boolean showProgress) {
        if (showProgress)
            progressLayout.setVisibility(View.VISIBLE);
        else
            progressLayout.setVisibility(View.GONE);
    }

    private void showOrderContent(boolean showContent) {
        View incOrder = findViewById(R.id.incOrderSummary);
        View incPaymentMode = findViewById(R.id.incPaymentMode);

        if (showContent) {
            incOrder.setVisibility(View.VISIBLE);
            incPaymentMode.setVisibility(View.VISIBLE);
        } else {
            incOrder.setVisibility(View.GONE);
            incPaymentMode.setVisibility(View.GONE);
        }
    }

    /**
     * The place button is hidden together with the items, so it cannot be tapped while a summary
     * request is pending. Any non-null reply shows both again.
     */
    private void showItemsSection(boolean showItems) {
        View incItems = findViewById(R.id.incOrderItems);
        if (showItems) {
            incItems.setVisibility(View.VISIBLE);
            placeOrderButton.setVisibility(View.VISIBLE);
        } else {
            incItems.setVisibility(View.GONE);
            placeOrderButton.setVisibility(View.GONE);
        }
    }

    /**
     * Items, summary and place button stay hidden until reply 424 arrives. Without an address, or
     * if the request JSON cannot be built, nothing is sent and the screen is left as it was.
     */
    final void fetchOrderSummary() {
        JSONObject orderJson = shippingAddress == null ? null : buildOrderSummaryJson();
        if (orderJson != null) {
            showProgress(true);
            showItemsSection(false);
            showOrderContent(false);
            // onResponse checks placeOrderAfterRefresh only when this reply succeeds, so a pending
            // order follows the new prices.
            requestType = 424;
            ApiRequest orderRequest = ApiRequestFactory.create(this, requestType, "ORDER_VALUE_VOLLEY", this);
            ((OrderValueRequest) orderRequest).execute(orderJson);
        }
    }

    /**
     * Sends the data object of the last summary reply as the body of create-order call 425, with
     * the payment mode and login status added. putPaymentMode must run before trackOrderCreated,
     * which reads payment_mode back from the same object.
     */
    final void placeOrder() {
        if (orderData != null) {
            showProgress(true);
            putPaymentMode();
            requestType = 425;
            trackOrderCreated(String.valueOf(totalAmount), couponCode, String.valueOf(totalPrice),orderItemsAdapter.getItems(),checkoutType);
            ApiRequest orderRequest = ApiRequestFactory.create(this, requestType, "CREATE_ORDER_VOLLEY", this);
            ((CreateOrderRequest) orderRequest).execute(orderData);
        }
    }

    /**
     * A prepaid-only coupon forces prepaid whatever radio is checked. Otherwise the online radio
     * means prepaid and anything else means cod. A JSONException leaves the object with whatever
     * keys were already put.
     */
    private void putPaymentMode() {
        try {
            if (paymentModeRestriction == PaymentModeRestriction.PREPAID_ONLY.ordinal()) {
                orderData.put("payment_mode", "prepaid");
            } else if (payOnlineRadio.isChecked()) {
                orderData.put("payment_mode", "prepaid");
            } else
                orderData.put("payment_mode", "cod");

            if (AppUtils.isLoggedIn(OrderSummaryActivity.this)) {
                orderData.put("login_status", 1);
            } else {
                orderData.put("login_status", 0);
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Sends the buyer, items and totals of the priced order to call 436. Its reply either starts
     * the login flow or places the order.
     */
    private void verifyOrder() {
        if (orderData == null) return;
        ApiRequest apiRequest = ApiRequestFactory.create(this, 436, "VERIFY_ORDER", this);
        JSONObject paramsJson = buildVerifyOrderJson();
        showProgress(true);
        ((VerifyOrderRequest) apiRequest).execute(paramsJson);
    }

    /**
     * Call 100. Its reply stores the login details and opens OTP entry with login type 105.
     */
    private void loginForOrder() {
        showProgress(true);
        ApiRequest apiRequest = ApiRequestFactory.create(this, 100, "LOGIN_VOLLEY", this);
        apiRequest.execute();
    }

    /**
     * True only when every item's serviceable flag is exactly 1. An empty list counts as
     * serviceable.
     */
    private boolean allItemsServiceable() {
        ArrayList<CartModel> cartItems = orderItemsAdapter.getItems();

        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).getServiceable() != 1)
                return false;
        }

        return true;
    }

    /**
     * Checks each item's COD flag, not its serviceable flag. The result is true only when every
     * flag is exactly 1, and true for an empty list.
     */
    private boolean allItemsNddServiceable() {
        ArrayList<CartModel> cartItems = orderItemsAdapter.getItems();

        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).getCodAvailable() != 1)
                return false;
        }

        return true;
    }


    /**
     * isCod picks the message: true shows the COD text and false the other one. The single Remove
     * button drops the matching items through NotAvailableDialogListener.
     */
    private void showCodNotAvailableDialog(boolean isCod) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (isCod)
            builder.setMessage(getResources().getString(R.string.cod_not_available_message));
        else
            builder.setMessage(getResources().getString(R.string.ndd_not_available_message));

        builder.setPositiveButton(getResources().getString(R.string.label_remove), new NotAvailableDialogListener(this, isCod));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Edits the adapter's own list through its iterator, which is needed to remove items while
     * walking the list. Only items flagged 0 are removed, then the whole list is redrawn.
     */
    final void removeUnserviceableItems() {
        ArrayList<CartModel> items = orderItemsAdapter.getItems();

        Iterator<CartModel> itemIterator = items.iterator();

        while (itemIterator.hasNext()) {
            if (itemIterator.next().getServiceable() == 0) {
                itemIterator.remove();
            }
        }

        orderItemsAdapter.notifyDataSetChanged();

    }

    /**
     * Works like removeUnserviceableItems but keys on the COD flag, so after Remove only items
     * with COD available are left for the COD order.
     */
    final void removeNonNddItems() {
        ArrayList<CartModel> items = orderItemsAdapter.getItems();

        Iterator<CartModel> itemIterator = items.iterator();

        while (itemIterator.hasNext()) {
            if (itemIterator.next().getCodAvailable() == 0) {
                itemIterator.remove();
            }
        }

        orderItemsAdapter.notifyDataSetChanged();

    }

    /**
     * A null body from buildCouponJson means a JSON error was already reported, so nothing is
     * sent. The reply arrives as type 426.
     */
    private void checkCoupon() {
        JSONObject couponJSON = buildCouponJson();
        if (couponJSON != null) {
            requestType = 426;
            ApiRequest couponRequest = ApiRequestFactory.create(this, requestType, "CHECK_COUPON_VOLLEY", this);
            ((CheckCouponRequest) couponRequest).execute(couponJSON);
        }
    }

    /**
     * Copies buyer details from the local address and order details from orderData into the body
     * of call 436. The payment mode is "Pay Later" when the COD radio is checked, otherwise "Pay
     * Now". Any JSONException, such as a missing shipping address key, makes the whole result
     * null.
     */
    private JSONObject buildVerifyOrderJson() {

        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("session_id", uaId);
            if (!AppUtils.isEmpty(shippingAddress.getEmail()))
                json.put("buyer_email", shippingAddress.getEmail());
            else
                json.put("buyer_email", "");
            json.put("buyer_name", shippingAddress.getName());
            // The phone goes out as a JSON number built from the trimmed mobile text, not as a
            // string.
            json.put("buyer_phone", new BigInteger(shippingAddress.getMobileNumber().trim()));
            json.put("order_discount", orderData.optJSONObject("total_discount").getInt("amount"));
            json.put("cart_ref_id", orderData.optString("cart_reference_uuid"));

            // These item objects belong to orderData itself, so the keys added below also travel
            // in the body that placeOrder sends later. Example: an item with offer_price 499 and
            // no discount gains item_price 499 and item_discount 0.
            JSONArray orderItems = orderData.optJSONArray("order_items");
            int length = orderItems.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = orderItems.getJSONObject(i);
                item.put("item_discount", item.optInt("discount", 0));
                item.put("item_price", item.optInt("offer_price"));
                item.put("offer_id", "" + item.optInt("subscription_id"));
                item.put("shipping_charges", item.optInt("shipping_charge"));
                item.put("customer_type", "none");
            }
            json.put("order_items", orderItems);
            json.put("order_source", "android-app");
            json.put("order_total", orderData.optJSONObject("total_price").optInt("amount"));
            if (codRadio.isChecked()) {
                json.put("payment_mode", "Pay Later");
            } else {
                json.put("payment_mode", "Pay Now");
            }
            // This local name hides the field. From here on it is the address object of the
            // summary reply, and its street1 and street2 are joined with a comma.
            JSONObject shippingAddress = orderData.optJSONObject("shipping_address");
            json.put("shipping_address", shippingAddress.getString("street1") + ", " + shippingAddress.getString("street2"));
            json.put("shipping_city", shippingAddress.getString("city"));
            json.put("shipping_pincode", shippingAddress.getString("pincode"));
            json.put("shipping_state", shippingAddress.getString("state"));
            json.put("user_id", userId);

        } catch (JSONException je) {
            Crittercism.logHandledException(je);
            json = null;
        }

        return json;
    }

    /**
     * Each product's price is sent as text, while cart_total is the float sum of price times
     * quantity. Example: 250 x 2 and 100 x 1 give cart_total 600.0. The check is logged only after
     * the whole body has been built.
     */
    private JSONObject buildCouponJson() {
        JSONObject couponJson = null;
        try {
            couponJson = new JSONObject();
            couponJson.put("coupon_code", couponEdit.getText().toString());
            ArrayList<CartModel> items = orderItemsAdapter.getItems();
            JSONArray products = new JSONArray();
            int count = items.size();
            float total = 0;

            for (int i = 0; i < count; i++) {
                JSONObject product = new JSONObject();
                product.put("subscription_id", items.get(i).getProductSubscriptionId());
                product.put("category_id", "0");
                product.put("seller_id", String.valueOf(items.get(i).getSellerId()));
                product.put("storefront_id", "0");
                product.put("store_id", String.valueOf(items.get(i).getStoreType()));
                product.put("quantity", items.get(i).getProductQuantity());
                product.put("price", String.valueOf(items.get(i).getProductPrice()));
                total += items.get(i).getProductPrice() * items.get(i).getProductQuantity();
                products.put(product);
            }
            couponJson.put("products", products);
            couponJson.put("organic_order", "1");
            couponJson.put("client_type", "1");
            couponJson.put("cart_total", total);
            couponJson.put("user_id", userId);
            couponJson.put("login_status", AppUtils.isLoggedIn(OrderSummaryActivity.this)? 1 : 0);


            trackCouponCheck(String.valueOf(total), couponEdit.getText().toString());

        } catch (JSONException je) {
            Crittercism.logHandledException(je);
            couponJson = null;
        }
        return couponJson;
    }

    /**
     * Builds the body of pricing call 424 from the address, the adapter's items, the coupon and
     * the user. As a side effect it resets and recomputes totalAmount, so that field follows the
     * items as they stood at the last request.
     */
    private JSONObject buildOrderSummaryJson() {
        JSONObject paramsJson = null;
        try {
            paramsJson = new JSONObject();
            JSONObject addressJson = new JSONObject();
            addressJson.put("city", shippingAddress.getCity());

            JSONObject contactJson = new JSONObject();
            if (!AppUtils.isEmpty(shippingAddress.getEmail()))
                contactJson.put("email", shippingAddress.getEmail());
            contactJson.put("name", shippingAddress.getName());
            contactJson.put("phone", shippingAddress.getMobileNumber());
            addressJson.put("contact", contactJson);

            addressJson.put("country", "India");
            addressJson.put("pincode", shippingAddress.getPincode());
            addressJson.put("state", shippingAddress.getState());
            addressJson.put("street1", shippingAddress.getStreet());
            addressJson.put("street2", "");

            paramsJson.put("shipping_address", addressJson);

            JSONArray items = new JSONArray();
            totalAmount = 0;

            ArrayList<CartModel> cartItems = orderItemsAdapter.getItems();
            int count = cartItems.size();
            for (int i = 0; i < count; i++) {
                JSONObject item = new JSONObject();
                item.put("quantity", cartItems.get(i).getProductQuantity());
                // An item with an NDD city is sent with order type NDD, and any other item as
                // National.
                if (cartItems.get(i).getNddCity() != null) {
                    item.put("order_type", "NDD");
                } else {
                    item.put("order_type", "National");
                }

                item.put("subscription_id", cartItems.get(i).getProductSubscriptionId());
                totalAmount += (cartItems.get(i).getProductPrice() * cartItems.get(i).getProductQuantity());
                items.put(item);
            }
            paramsJson.put("order_items", items);
            JSONArray promoCodes = new JSONArray();
            // The list holds at most the one applied coupon and is empty without one.
            if (!couponCode.isEmpty()) promoCodes.put(couponCode);
            paramsJson.put("promo_codes", promoCodes);
            if (userId != null)
                paramsJson.put("user_id", userId);

            // Only verified users add their own name and phone from preferences, as a contact
            // block beside the address contact.
            if (verified) {
                JSONObject userContact = new JSONObject();
                userContact.put("name", userName);
                userContact.put("phone", mobileNumber);
                paramsJson.put("contact", userContact);
            }

            paramsJson.put("organic_order", "1");
            paramsJson.put("client_type", "1");

            paramsJson.put("order_source", "android-app");

        } catch (JSONException je) {
            Crittercism.logHandledException(je);
            paramsJson = null;
        }
        return paramsJson;
    }

    /**
     * Dispatches on the requestType argument, which hides the field of the same name. Any non-null
     * reply shows the items again. A null reply for any request ends the screen with a toast.
     */
    @Override
    public void onResponse(String response, int requestType) {
        if (response != null) {

            showItemsSection(true);
            ArrayList<CartModel> cartItems = orderItemsAdapter.getItems();

            // Pricing reply. On success the data object becomes orderData and drives totals,
            // serviceability and item prices. On failure the content is hidden, orderData is
            // cleared, and the error code picks the follow-up.
            if (requestType == 424) {

                try {
                    JSONObject responseJson = new JSONObject(response);
                    String status = responseJson.optString("status");

                    if (status.equalsIgnoreCase("success")) {
                        showProgress(false);
                        showOrderContent(true);
                        orderData = responseJson.getJSONObject("data");
                        totalDiscount = orderData.getJSONObject("total_discount").getDouble("amount");
                        totalPrice = orderData.getJSONObject("total_price").getDouble("amount");

                        JSONArray orderItems = orderData.getJSONArray("order_items");
                        // Every cart row is first set back to serviceable, then each reply item
                        // writes its COD flag, so flags from an older reply do not linger.
                        resetServiceability();
                        JSONObject temp;
                        int count = orderItems.length();
                        double runningTotal = 0;

                        // Reply items are matched to the adapter's items by position. Both lists
                        // are expected in the same order, and the adapter must hold at least as
                        // many items.
                        for (int i = 0; i < count; i++) {
                            temp = orderItems.getJSONObject(i);
                            updateItemServiceability(temp);

                            // Example: per-item shipping charges of 40 and 0 give shippingCost
                            // 40.0, which is shown as an amount. All zeros show the free label.
                            runningTotal += temp.getDouble("shipping_charge");
                            double finalPrice = temp.getDouble("total_price");

                            // When they differ, the reply's per-item total_price replaces the
                            // stored product price.
                            if (Double.compare(finalPrice, cartItems.get(i).getProductPrice()) != 0) {
                                cartItems.get(i).setProductPrice(finalPrice);
                            }
                        }
                        shippingCost = runningTotal;
                        updatePriceSummary();
                        showProgress(false);
                        // Set by onPriceChangeAccepted. placeOrder runs before the flag is cleared
                        // and uses the orderData just stored.
                        if (placeOrderAfterRefresh) {
                            placeOrder();
                            placeOrderAfterRefresh = false;
                        }

                    } else if (status.equalsIgnoreCase("failure")) {
                        showProgress(false);
                        showOrderContent(false);
                        orderData = null;

                        // getJSONObject throws when error is absent, which lands in the catch
                        // below and ends the screen.
                        JSONObject errorJson = responseJson.getJSONObject("error");
                        int errorCode = -1;
                        String message = null;

                        if (errorJson != null) {
                            errorCode = errorJson.optInt("code");
                            message = errorJson.optString("message");

                            // For error 1110 the cart row for the named item is looked up, and if
                            // it is still serviceable it is marked not serviceable with a fixed
                            // reason. Example: a message "Item [1234] unavailable" yields the id
                            // "1234". Only the provider row changes here, not the in-memory list.
                            if (errorCode == 1110) {
                                boolean isServiceable = false;
                                // The message carries the subscription id between square brackets
                                String subscriptionId = message.substring(message.indexOf("[") + 1, message.indexOf("]"));
                                Cursor cursor = getContentResolver().query(CartContract.CONTENT_URI, new String[]{"is_serviceable"}, "product_subscription_id=?", new String[]{subscriptionId}, null);
                                // The flag is read only when exactly one row matches. No match or
                                // several matches leave isServiceable false, and the update is
                                // skipped.
                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    if (cursor.getCount() == 1) {
                                        isServiceable = cursor.getInt(0) == 1;
                                    }
                                    cursor.close();
                                }

                                if (isServiceable) {
                                    int updatedRows;
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("is_serviceable", 0);
                                    contentValues.put("serviceable_error_reason", "This item is no longer available.");

                                    updatedRows = getContentResolver().update(CartContract.CONTENT_URI, contentValues, "product_subscription_id=?", new String[]{subscriptionId});

                                    if (updatedRows == 1) {
                                        Log.e(TAG, "Updated " + updatedRows + "Row");
                                    }
                                }
                            } else if (errorCode == 1111) {
                                // For error 1111 each item in the per-item errors array is marked
                                // unserviceable, in memory and in the provider.
                                markItemErrors(responseJson.optJSONArray("item_errors"));
                            } else if (errorCode == 1112) {
                                couponCode = "";
                                showCouponMessage(message);
                                fetchOrderSummary();
                            }
                        }
                        Log.e(TAG, "Error : " + errorCode + " - " + message);
                    }
                } catch (JSONException je) {
                    Log.e(TAG, "Error while parsing Json");
                    Crittercism.logHandledException(je);
                    Toast.makeText(this, "Server error. Please try again.", Toast.LENGTH_SHORT).show();
                    finishWithTransition();
                }
            } else if (requestType == 425) {
                showProgress(false);
                try {
                    JSONObject responseJson = new JSONObject(response);
                    String status = responseJson.optString("status");

                    if (status.equalsIgnoreCase("success")) {

                        JSONObject dataJson = responseJson.getJSONObject("data");
                        String orderId = dataJson.getString("order_id");
                        String totalAmountPayable = dataJson.getString("total_amount_payable");
                        String paasStatus = dataJson.optString("display_message");

                        JSONObject jsonProceedPayment = new JSONObject();
                        jsonProceedPayment.put("shipping_cost", shippingCost);
                        jsonProceedPayment.put("order_id", orderId);
                        jsonProceedPayment.put("total_amount_payable", totalAmountPayable);

                        if (!couponCode.isEmpty())
                            jsonProceedPayment.put("coupon_code", couponCode);

                        String emailId = "", userEmail = shippingAddress.getEmail();
                        if (userEmail != null)
                            emailId = userEmail;

                        // Prepaid orders open the payment web screen, and this screen stays open
                        // behind it. COD orders log the purchase, open the status screen and
                        // finish this one.
                        if (payOnlineRadio.isChecked()) {
                            Intent paasIntent = new Intent(this, PaasWebActivity.class);

                            // Both paths pass on the checkout type this screen was opened with, 1
                            // (the cart) when absent: only a cart checkout clears the cart.
                            paasIntent.putExtra("checkout_type", getIntent().getIntExtra("checkout_type", 1));
                            paasIntent.putExtra("mode_of_payment", "Prepaid");
                            paasIntent.putExtra("paas_orderid", orderId);
                            paasIntent.putExtra("total_discount", totalDiscount);
                            paasIntent.putExtra("shipping_cost", shippingCost);
                            paasIntent.putExtra("grand_total", totalPrice);
                            // Extra keys are matched as written, including the trailing space in
                            // "email " and the space in "coupon used".
                            paasIntent.putExtra("email ", emailId);
                            paasIntent.putExtra("coupon used", couponCode);
                            paasIntent.putExtra("paas_status_message", paasStatus);
                            paasIntent.putParcelableArrayListExtra("product_array", cartItems);
                            // This extra carries the formatted address text from the screen, not
                            // the parcelable address this screen received.
                            paasIntent.putExtra("address_object", addressText.getText().toString());
                            startActivity(paasIntent);
                            Crittercism.leaveBreadcrumb("User Order Summary clicked pay now");
                        } else {

                            Intent intent = new Intent(this, OrderStatusActivity.class);
                            EventTracker.trackPurchase(cartItems, "COD", String.valueOf(totalPrice), String.valueOf(shippingCost), String.valueOf(couponCode), orderId);
                            AnalyticsTracker.trackOrder(orderId, String.valueOf(totalPrice),
                                    orderItemsAdapter.getItems(), emailId, 1, "COD");
                            intent.putExtra("checkout_type", getIntent().getIntExtra("checkout_type", 1));
                            intent.putExtra("mode_of_payment", "Cash On Delivery");
                            intent.putExtra("paas_orderid", orderId);
                            intent.putParcelableArrayListExtra("product_array", cartItems);
                            // total_amount is the local price-times-quantity sum, grand_total is
                            // the pricing reply's total, and total_amount_payable is the create
                            // reply's own string.
                            intent.putExtra("total_amount", totalAmount);
                            intent.putExtra("email ", emailId);
                            intent.putExtra("total_discount", totalDiscount);
                            intent.putExtra("shipping_cost", shippingCost);
                            intent.putExtra("grand_total", totalPrice);
                            intent.putExtra("order_id", orderId);
                            intent.putExtra("total_amount_payable", totalAmountPayable);
                            intent.putExtra("is_order_placed", true);
                            intent.putExtra("paas_status_message", paasStatus);
                            intent.putExtra("address_object", addressText.getText().toString());
                            Crittercism.leaveBreadcrumb("User Order Summary clicked COD");
                            startActivity(intent);
                            finishWithTransition();
                        }
                    } else if (status.equalsIgnoreCase("failure")) {
                        JSONObject errorJson = responseJson.getJSONObject("error");
                        int errorCode = -1;
                        String message = null;
                        if (errorJson != null) {
                            errorCode = errorJson.getInt("code");
                            message = errorJson.getString("message");
                        }

                        // Error 1113 offers a switch to paying online. Any other code is shown as
                        // a toast with its code and message.
                        if (errorCode == 1113) {
                            showPayNowDialog(message);
                        } else {
                            Log.e(TAG, "Error : " + errorCode + " - " + message);
                            Toast.makeText(this, "Error : " + errorCode + " - " + message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Error while parsing Json");
                    Crittercism.logHandledException(e);
                    Toast.makeText(this, "Server error. Please try again.", Toast.LENGTH_SHORT).show();
                    finishWithTransition();
                }
            } else if (requestType == 426) {
                showProgress(false);
                try {
                    String couponMessage = "";
                    JSONObject responseJson = new JSONObject(response);
                    String status = responseJson.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        couponCode = couponEdit.getText().toString();
                        JSONObject dataJson = responseJson.optJSONObject("data");
                        if (dataJson != null) {
                            String paymentMode = dataJson.optString("payment_mode");
                            String successMessage = dataJson.optString("display_message");

                            if (paymentMode.equalsIgnoreCase("All")) {
                                couponMessage = "Coupon applied successfully.\n" + successMessage;
                                paymentModeRestriction = PaymentModeRestriction.ALL.ordinal();
                            } else if (paymentMode.equalsIgnoreCase("Prepaid Only")) {
                                couponMessage = "Coupon applied successfully. This is valid only for prepaid transaction.\n" + successMessage;
                                paymentModeRestriction = PaymentModeRestriction.PREPAID_ONLY.ordinal();
                            } else {
                                couponMessage = "Coupon applied successfully. This is a Cash on delivery coupon only.\n" + successMessage;
                                paymentModeRestriction = PaymentModeRestriction.COD_ONLY.ordinal();
                            }
                        }
                    } else if (status.equalsIgnoreCase("failure")) {
                        couponCode = "";
                        JSONObject errorJson = responseJson.optJSONObject("error");
                        if (errorJson != null)
                            couponMessage = errorJson.optString("message");
                    }
                    // When the code is not empty, showing the message starts a new pricing call,
                    // so the coupon takes effect through reply 424.
                    showCouponMessage(couponMessage);
                } catch (JSONException e) {
                    // A reply without a status key lands here, and the message view and coupon are
                    // left as they were.
                    Crittercism.logHandledException(e);
                }
            } else if (requestType == 100) {
                try {
                    showProgress(false);
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("error")) {
                            Toast.makeText(this, "Please login to place your Order", Toast.LENGTH_SHORT).show();
                        } else {
                            SharedPreferences.Editor editor = getSharedPreferences("user_login_pref", MODE_PRIVATE).edit();
                            String userId = jsonObject.optString("userid", null);
                            if (userId != null) {
                                editor.putString("user_id", userId);
                                editor.apply();
                            }
                            Crittercism.setUsername(userId);

                            String loginStatus = jsonObject.optString("login_status", "unverified");
                            editor.putString("login_status", loginStatus);
                            editor.apply();

                            long lastSeen = jsonObject.optLong("lastSeen", 0);
                            if (lastSeen != 0) {
                                editor.putLong("last_seen", lastSeen);
                                editor.apply();
                            }


                            String uaId = jsonObject.optString("ua", null);
                            if (uaId != null) {
                                editor.putString("ua_id", uaId);
                                editor.apply();
                            }

                            Intent otpIntent = new Intent(this, OTPActivity.class);
                            otpIntent.putExtra("login_type", 105);
                            startActivityForResult(otpIntent, 309);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crittercism.logHandledException(e);
                }
            } else if (requestType == 436) {
                showProgress(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data.getBoolean("isOTP")) {
                            loginForOrder();
                        } else {
                            placeOrder();
                        }
                    } else {
                        Toast.makeText(this, "Please login to place your Order", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException je) {
                    Crittercism.logHandledException(je);
                }
            }
        } else {
            Log.e(TAG, "Response is null");
            Toast.makeText(this, "Server Error. Please try again.", Toast.LENGTH_SHORT).show();
            finishWithTransition();
        }
    }

    /**
     * Only hides progress and shows a toast. Sections hidden by fetchOrderSummary stay hidden, and
     * orderData keeps its last value.
     */
    @Override
    public void onError(VolleyError error) {
        Log.e(TAG, "Volley Error - " + error.getLocalizedMessage());
        Toast.makeText(this, "Server Error. Please try again later", Toast.LENGTH_SHORT).show();
        showProgress(false);
    }

    /**
     * With a non-empty couponCode the button reads Applied and is disabled, the text takes the
     * coupon color, and the order is re-priced. With an empty one the button is enabled again and
     * the text takes the red color.
     */
    private void showCouponMessage(String message) {
        couponStatus.setText(message);
        couponStatus.setVisibility(View.VISIBLE);
        if (!couponCode.isEmpty()) {
            setCouponApplied(true);
            couponStatus.setTextColor(getResources().getColor(R.color.coupan_txt_color));
            fetchOrderSummary();
        } else {
            setCouponApplied(false);
            couponStatus.setTextColor(getResources().getColor(R.color.red_color_for_rs_and_discount));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Only a change in length counts. With "SAVE10" applied, typing a seventh character re-enables
     * Apply, but replacing one character with another keeps it disabled. The applied couponCode
     * itself is not cleared here.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() != couponCode.length())
            setCouponApplied(false);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Writes one reply item's cod flag to its cart provider row and to the matching adapter items.
     * The reason is empty when COD is available, otherwise the COD text followed by the pincode,
     * as in "<text> 411001".
     */
    private void updateItemServiceability(JSONObject cartItem) {
        boolean codAvailale = cartItem.optBoolean("cod");
        String subscription_id = cartItem.optString("subscription_id");
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_cod_available", codAvailale ? 1 : 0);
        contentValues.put("serviceable_error_reason", codAvailale ? "" : String.format("%s %s", getResources().getString(R.string.not_available_for_cod), shippingPincode));

        int updatedRows = getContentResolver().update(CartContract.CONTENT_URI, contentValues, "product_subscription_id=?", new String[]{"" + subscription_id});

        if (updatedRows == 1) {
            Log.e(TAG, "Updated " + updatedRows + "Row");
        }

        // The subscription id is parsed as an int for matching, so it must be numeric text.
        setItemCodAvailability(codAvailale, Integer.parseInt(subscription_id), String.format("%s %s", getResources().getString(R.string.not_available_for_cod), shippingPincode));

    }

    /**
     * Every adapter item with this subscription id is updated, so duplicates change together, and
     * then the list is redrawn.
     */
    private void setItemCodAvailability(boolean codAvailable, int subscription_id, String message) {
        ArrayList<CartModel> cartItems = orderItemsAdapter.getItems();
        for (int i = 0; i < cartItems.size(); i++) {
            if (subscription_id == cartItems.get(i).getProductSubscriptionId()) {
                cartItems.get(i).setCodAvailable(codAvailable ? 1 : 0);
                cartItems.get(i).setServiceableErrorReason(codAvailable ? "" : message);
            }
        }

        orderItemsAdapter.notifyDataSetChanged();
    }

    /**
     * A null array does nothing, not even the reset. Otherwise all rows are reset first, then each
     * listed item is marked not serviceable with its message. An entry that fails to parse is
     * skipped, and the rest still run.
     */
    private void markItemErrors(JSONArray itemErrors) {
        if (itemErrors != null) {

            resetServiceability();

            int subscriptionId;
            String reason;
            for (int i = 0; i < itemErrors.length(); i++) {
                try {
                    subscriptionId = itemErrors.getJSONObject(i).getInt("subscription_id");
                    reason = itemErrors.getJSONObject(i).getString("message");

                    setItemServiceable(false, subscriptionId, reason);

                    int updatedRows;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("is_serviceable", 0);
                    contentValues.put("serviceable_error_reason", reason);

                    updatedRows = getContentResolver().update(CartContract.CONTENT_URI,
                            contentValues, "product_subscription_id=?",
                            new String[]{"" + subscriptionId});

                    if (updatedRows == 1) {
                        Log.e(TAG, "Updated " + updatedRows + "Row");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            orderItemsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The update has no selection, so it applies to every row of the cart provider, not just the
     * items on this screen.
     */
    private void resetServiceability() {
        //reset everything
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_serviceable", 1);
        contentValues.put("serviceable_error_reason", "");

        int updatedRows = getContentResolver().update(CartContract.CONTENT_URI, contentValues, null, null);
        Log.e(TAG, "Updated " + updatedRows + "Rows");

        markAllServiceable();
    }

    /**
     * Only the in-memory flag is set, and the adapter is not told. Callers redraw after their own
     * changes.
     */
    private void markAllServiceable() {
        ArrayList<CartModel> cartItems = orderItemsAdapter.getItems();

        for (int i = 0; i < cartItems.size(); i++)
            cartItems.get(i).setServiceable(1);

    }

    /**
     * Changes matching items without redrawing. markItemErrors notifies the adapter once, after
     * its loop.
     */
    private void setItemServiceable(boolean serviceable, int subscriptionId, String reason) {

        ArrayList<CartModel> cartItems = orderItemsAdapter.getItems();
        for (int i = 0; i < cartItems.size(); i++) {
            if (subscriptionId == cartItems.get(i).getProductSubscriptionId()) {
                if (serviceable)
                    cartItems.get(i).setServiceable(1);
                else
                    cartItems.get(i).setServiceable(0);
                cartItems.get(i).setServiceableErrorReason(reason);
            }
        }

    }


    /**
     * Pay now hands over to PayNowClickListener, which places the order again as prepaid. Cancel
     * only closes the dialog.
     */
    private void showPayNowDialog(String dialogMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(getResources().getString(R.string.pay_now), new PayNowClickListener(this));
        builder.setNegativeButton(getResources().getString(R.string.label_cancel), new CancelClickListener(this));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The Applied state disables the button so the same coupon is not checked twice. onTextChanged
     * turns it back on when the length changes.
     */
    private void setCouponApplied(boolean applied) {
        if (applied) {
            applyCouponButton.setText("Applied");
            applyCouponButton.setEnabled(false);
        } else {
            applyCouponButton.setText("Apply");
            applyCouponButton.setEnabled(true);
        }
    }


    /**
     * paymentName and paymentPrice come from the place-order checks, with the current discount as
     * paymentPrice. Example: subtotal text "₹ 600.0" becomes 600.0 once the sign is stripped and
     * the rest trimmed. The dialog is shown before its details are set.
     */
    private void showPriceChangeDialog(String paymentName, double paymentPrice) {
        PriceChangeDialog couponChangeDialog = new PriceChangeDialog(this, this);
        couponChangeDialog.show();
        // The subtotal text carries the rupee sign in front of the amount
        couponChangeDialog.setPriceDetails(paymentName, Double.parseDouble(subtotalText.getText().toString().replace("\u20b9", "").trim()), totalPrice, shippingCost, paymentPrice);
    }


    /**
     * Dropping the coupon also lifts its payment restriction. The flag makes the next successful
     * pricing reply place the order at the new prices.
     */
    @Override
    public void onPriceChangeAccepted(double totalAmount) {
        couponCode = "";
        paymentModeRestriction = PaymentModeRestriction.ALL.ordinal();
        placeOrderAfterRefresh = true;
        fetchOrderSummary();
    }

    /**
     * Re-prices without the coupon and without ordering. With no items left there is nothing to
     * price, so the screen closes.
     */
    @Override
    public void onPriceChangeContinue() {
        if (orderItemsAdapter.getItems().size() > 0) {
            couponCode = "";
            paymentModeRestriction = PaymentModeRestriction.ALL.ordinal();
            placeOrderAfterRefresh = false;
            fetchOrderSummary();
        } else finishWithTransition();
    }

    /**
     * Used wherever the screen ends: an empty cart after removal, a parse error or null reply, and
     * a placed COD order.
     */
    final void finishWithTransition() {
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        finish();
    }

    /**
     * Logs the user kind and the app mode joined by a comma, for example "LoggedInUser,<mode>", in
     * both trackers.
     */
    private void trackAddressChange() {
        HashMap<String, String> props = new HashMap<>();

        String mode = AppUtils.getAppMode();
        String user = verified ? "LoggedInUser" : "NnoLoggedInUser";
        String value = user + "," + mode;
        props.put("App Mode", value);

        ParamEventLogger.logEvent("V3 Order Summary Address Change", props);
        EventTracker.trackEvent("Order Summary", "V3 Order Summary","Change Address",value);
    }

    /**
     * Builds one comma-joined label while filling props. Example: totalValue "600.0", checkout
     * type 0, coupon "SAVE10", totalAmount "550.0" and mode cod give "600.0,Buy
     * now,SAVE10,550.0cod" for Order Placed. The product ids and app mode are then appended for
     * the event label. items.get(0) needs at least one item.
     */
    private void trackOrderCreated(String totalValue, String couponCode, String totalAmount, ArrayList<CartModel> items, int checkOutType) {
        HashMap<String, String> props = new HashMap<>();

        props.put("Cart Total", totalValue);
        props.put("Email", shippingAddress.getEmail());
        if (checkOutType == 0) {
            props.put("Order type", "Buy now");
            totalValue = totalValue + "," + "Buy now";
        } else {
            props.put("Order type", "Cart");
            totalValue = totalValue + "," + "Cart";
        }
        String productIds = String.valueOf(items.get(0).getProductSubscriptionId());
        for (int i = 1; i < items.size(); i++) {
            productIds = productIds + "," + String.valueOf(items.get(i).getProductSubscriptionId());
        }

        // The coupon part is added only when a coupon is applied. couponCode here is the
        // parameter, and this.couponCode is the field.
        if (couponCode != null && (couponCode.length() > 0) && (!this.couponCode.isEmpty())) {
            props.put("Coupon Code", couponCode);
            props.put("Total Payable Amount", totalAmount);
            totalValue = totalValue + "," + couponCode + "," + totalAmount;

        }

        try {
            // Reads the payment_mode that putPaymentMode wrote just before. Without it, the mode
            // is left out of both props and label.
            String paymentMode = orderData.getString("payment_mode");
            props.put("Payment Mode", paymentMode);
            totalValue = totalValue + paymentMode;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String ordertype = AppUtils.getAppMode();
        // This put replaces the Order type chosen above, so the props always end up with "cart".
        props.put("Order type", "cart");
        props.put("App Mode", ordertype);
        props.put("Order Placed", totalValue);

        totalValue = totalValue + "," + productIds + "," + ordertype;

        ParamEventLogger.logEvent("V3 Create Order", props);

        EventTracker.trackEvent("Order Summary Page", "V3 Order Action ", "Create Order", totalValue);
    }

    /**
     * The label is the total, the coupon and the user label from AnalyticsTracker, for example
     * "600.0,SAVE10,<label>".
     */
    private void trackCouponCheck(String total, String Coupon) {

        String tracakerVal = total + "," + Coupon;

        HashMap<String, String> props = new HashMap<>();

        props.put("Coupon Code", Coupon);
        props.put("Cart Total", total);

        String user = AnalyticsTracker.getUserLabel(AskMe.userIdentity);
        String val = tracakerVal + "," + user;
        ParamEventLogger.logEvent("V3 Order Summary Coupon Check", props);

        EventTracker.trackEvent("Order Summary Page", "V3 Order Summary ", "Coupon Check", val);
    }

    /** Swallows taps on the progress overlay. */
    static class ProgressLayoutClickListener implements View.OnClickListener {
        ProgressLayoutClickListener(OrderSummaryActivity activity) {
        }

        /**
         * Consuming the click keeps taps from reaching the views beneath the overlay while a
         * request is pending.
         */
        @Override
        public void onClick(View v) {
        }
    }

    /** "Remove" in the not-available dialog: takes the items out and prices the order again. */
    static class NotAvailableDialogListener implements android.content.DialogInterface.OnClickListener {
        private final OrderSummaryActivity activity;
        private final boolean isCod;

        NotAvailableDialogListener(OrderSummaryActivity activity, boolean isCod) {
            this.activity = activity;
            this.isCod = isCod;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            if (isCod) {
                activity.removeNonNddItems();
            } else {
                activity.removeUnserviceableItems();
            }
            // An empty list leaves nothing to price or order, so the screen closes instead of
            // fetching.
            if (activity.orderItemsAdapter.getItems().isEmpty()) {
                activity.finishWithTransition();
            } else {
                activity.fetchOrderSummary();
            }
        }
    }

    /** "Pay now" after error 1113: the order is placed again as a prepaid one. */
    static class PayNowClickListener implements android.content.DialogInterface.OnClickListener {
        private final OrderSummaryActivity activity;

        PayNowClickListener(OrderSummaryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // Checking the online radio first makes putPaymentMode write prepaid for the retried
            // order.
            activity.payOnlineRadio.setChecked(true);
            activity.placeOrder();
        }
    }

    /**
     * Closes the pay-now dialog only. The order stays unplaced, and the screen stays as it is.
     */
    static class CancelClickListener implements android.content.DialogInterface.OnClickListener {
        CancelClickListener(OrderSummaryActivity activity) {
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
