/*
 * Shows the cart stored in a content provider, read through a CursorLoader on every resume. The
 * loaded rows fill the adapter's own list and set the running total (price times quantity). Later
 * the adapter reports new totals through onTotalChanged, and a total of zero or less switches to
 * the empty view. Swiping a row asks the adapter to remove it. Checkout hands the remaining items
 * to BackNavigator, and a chosen address returned with result code 208 continues checkout with
 * those items.
 */
package com.TelraLin.ui.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.adapter.CartAdapter;
import com.TelraLin.adapter.CartTotalListener;
import com.TelraLin.analytics.events.EventTracker;
import com.TelraLin.analytics.params.ParamEventLogger;
import com.TelraLin.common.util.AppUtils;
import com.TelraLin.helper.AnalyticsTracker;
import com.TelraLin.helper.BackNavigator;
import com.TelraLin.provider.CartContract;
import com.TelraLin.provider.CartModel;
import com.crittercism.app.Crittercism;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class CartActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener, CartTotalListener {
    private static final String TAG = CartActivity.class.getSimpleName();
    RelativeLayout progressLayout;
    /**
     * Built in the constructor, before onCreate, so setupCartList can attach it as soon as the
     * list exists.
     */
    ItemTouchHelper.SimpleCallback swipeCallback;
    TextView totalView, checkoutView;
    LinearLayout errorLayout;
    View cartContainer;
    CartAdapter cartAdapter;
    /**
     * The cart value shown in totalView. It is set by loadCartItems and by onTotalChanged, and
     * read when formatting the text and logging checkout.
     */
    private double total = 0;
    boolean hasLoaded = false;

    public CartActivity() {
        // No drag directions, so rows can only be swiped left or right.
        swipeCallback = new SwipeCallback(this, 0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        initViews();
    }

    private void initViews() {
        Crittercism.leaveBreadcrumb("User On Cart Page");
        setupToolbar();
        // Binds the views that setProgressVisible and setEmptyState use; those helpers are first
        // called from onResume, after this has run.
        bindViews();
        setupCartList();
        setupErrorView();
    }

    private void bindViews() {
        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress_layout);
        cartContainer = findViewById(R.id.rlParentContainer);
        checkoutView = (TextView) findViewById(R.id.checkoutTV);
        checkoutView.setOnClickListener(this);
        totalView = (TextView) findViewById(R.id.tv_total_amount);
    }

    private void setupToolbar() {
        ((ImageView) findViewById(R.id.ivBackBtn)).setOnClickListener(new CartBackClickListener(this));
        ((TextView) findViewById(R.id.tvHeader)).setText("My Cart");
    }

    private void setupCartList() {
        // Starts empty; loadCartItems fills the list returned by getItems in place, so the adapter
        // and this activity work on the same list.
        cartAdapter = new CartAdapter(this, new ArrayList<CartModel>(), "CartActivity", this);
        RecyclerView recview = (RecyclerView) findViewById(R.id.rv_cart_product_list);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recview.setLayoutManager(llm);
        recview.setHasFixedSize(false);
        recview.setAdapter(cartAdapter);
        recview.setNestedScrollingEnabled(false);
        // Attaching the helper is what turns a swipe into SwipeCallback.onSwiped.
        ItemTouchHelper swipeHelper = new ItemTouchHelper(swipeCallback);
        swipeHelper.attachToRecyclerView(recview);
    }

    private void setupErrorView() {
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        ((TextView) findViewById(R.id.tv_retry_btn)).setOnClickListener(new RetryClickListener(this));
    }

    final void navigateHome() {
        BackNavigator.goBack(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setProgressVisible(true);
        // Loader id 106. loadCartItems destroys the loader after each result, so every resume
        // creates a fresh loader and queries the provider again.
        getLoaderManager().initLoader(106, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reads every row and column of the cart table, with no selection or sort order.
        return new CursorLoader(this, CartContract.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        loadCartItems(loader, (Cursor) data);
    }

    /**
     * Clears and refills the list, so repeated loads never duplicate rows. For example, rows
     * priced 50 with quantity 2 and 30 with quantity 1 give a total of 130. An empty or null
     * cursor clears the list and shows the empty view instead.
     */
    public void loadCartItems(Loader<Cursor> loader, Cursor cursor) {
        setProgressVisible(false);
        ArrayList<CartModel> items = cartAdapter.getItems();
        if (cursor != null && cursor.getCount() > 0) {
            setEmptyState(false);
            items.clear();
            CartModel item;
            double total = 0;
            // A fresh cursor sits before its first row, so it must be moved before the first
            // CartModel reads from it.
            cursor.moveToFirst();
            int size = cursor.getCount();
            for (int i = 0; i < size; i++) {
                item = new CartModel(cursor);
                items.add(item);
                total += item.getProductPrice() * item.getProductQuantity();
                cursor.moveToNext();
            }
            this.total = total;
            updateTotalText();
            cartAdapter.notifyDataSetChanged();
        } else {
            items.clear();
            cartAdapter.notifyDataSetChanged();
            setEmptyState(true);
        }
        // Once the loader is destroyed, later provider changes do not reach this screen until the
        // next onResume starts a new load.
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onBackPressed() {
        navigateHome();
        super.onBackPressed();
    }

    /**
     * Loading hides the cart and checkout button; errorLayout is left alone here and is set by
     * setEmptyState.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressLayout.setVisibility(View.VISIBLE);
            cartContainer.setVisibility(View.GONE);
            checkoutView.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.GONE);
            cartContainer.setVisibility(View.VISIBLE);
            checkoutView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The empty state also hides the spinner, so it can be called straight after a load or from
     * onTotalChanged.
     */
    private void setEmptyState(boolean empty) {
        if (empty) {
            cartContainer.setVisibility(View.GONE);
            checkoutView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            cartContainer.setVisibility(View.VISIBLE);
            checkoutView.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkoutTV:
                trackCheckoutClick();
                // The adapter's checkout step runs first, and checkout starts only if items are
                // still left afterwards.
                cartAdapter.onCheckout();
                if(cartAdapter.getItems().size() != 0) {
                    BackNavigator.startCheckout(this, cartAdapter.getItems());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 208 is the code AddressListActivity returns for a chosen address; data is that screen's
        // broadcast intent, carrying "address_id".
        if (resultCode == 208 && data != null) {
            BackNavigator.checkoutWithAddress(this, data, cartAdapter.getItems());
        }
    }

    private void updateTotalText() {
        // Shows at most two decimals with the default locale's grouping, so 130.456 prints "Total
        // Amount  ₹ 130.46" and 130.0 prints "... ₹ 130".
        DecimalFormat df=new DecimalFormat();
        df.setMaximumFractionDigits(2);
        totalView.setText(String.format("%s \u20b9 %s", "Total Amount ", df.format(total)));
    }

    @Override
    public void onTotalChanged(double total) {
        this.total = total;
        if (this.total <= 0) {
            setEmptyState(true);
        } else {
            updateTotalText();
        }
    }

    /**
     * Nothing is logged for an empty cart. With total 130.0 and items (11, "Rice") and (12,
     * "Dal"), labels becomes "130.0,11:Rice,12,Dal,<mode>", "Subscription IDs" becomes "11,12" and
     * "Product Names" becomes "Rice,Dal". Only the first item uses the colon form.
     */
    private void trackCheckoutClick() {
        Crittercism.leaveBreadcrumb("User clicks on checkout");
        HashMap<String, String> map = new HashMap<>();
        String price = String.valueOf(total);
        String subIds, labels = "", productNames = "";
        String appMode;
        int i, len;
        if (cartAdapter.getItems().size() > 0) {
            CartModel model = cartAdapter.getItems().get(0);
            labels = price + "," + model.getProductSubscriptionId() + ":" + model.getProductTitle();
            subIds = String.valueOf(model.getProductSubscriptionId());
            productNames = model.getProductTitle();
            for (i = 1, len = cartAdapter.getItems().size(); i < len; i++) {
                model = cartAdapter.getItems().get(i);
                subIds += "," + model.getProductSubscriptionId();
                productNames += "," + model.getProductTitle();
                labels += "," + model.getProductSubscriptionId() + "," + model.getProductTitle();
            }
            appMode = AppUtils.getAppMode();
            map.put("App Mode", appMode);
            labels += "," + appMode;
            map.put("Subscription IDs", subIds);
            map.put("Product Names", productNames);
            ParamEventLogger.logEvent("V3 Cart Checkout Click", map);
            EventTracker.trackEvent("Cart", "Checkout Button Click", "Cart Screen", labels);
        }
    }
    /**
     * Sends the empty-cart button click to all three trackers, tagged with the app mode;
     * package-private so RetryClickListener can call it.
     */
    final void trackEmptyCartClick(){
        HashMap<String, String> map=new HashMap<String, String>();
        String appMode=AppUtils.getAppMode();
        map.put("App Mode",appMode);
        ParamEventLogger.logEvent("V3 Empty cart Button Click", map);
        AnalyticsTracker.track("V3 Empty cart Button Click", map, this);
        EventTracker.trackEvent("Cart", "V3 Cart", "Empty cart Button Click",appMode);
    }

    /** Swiping a row away removes the item from the cart. */
    static class SwipeCallback extends ItemTouchHelper.SimpleCallback {
        private final CartActivity activity;

        SwipeCallback(CartActivity activity, int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
            this.activity = activity;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Drag is disabled in the constructor, so no move is ever accepted.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The holder's current adapter position decides which item the adapter removes.
            activity.cartAdapter.removeItem(viewHolder.getAdapterPosition());
        }
    }

    static class CartBackClickListener implements View.OnClickListener {
        private final CartActivity activity;

        CartBackClickListener(CartActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Routes the header arrow through onBackPressed, so it takes the same path as the
            // hardware back key.
            activity.onBackPressed();
        }
    }

    /** The empty cart's button: back to shopping. */
    static class RetryClickListener implements View.OnClickListener {
        private final CartActivity activity;

        RetryClickListener(CartActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.trackEmptyCartClick();
            activity.navigateHome();
        }
    }
}
