/*
 * Covers buying, from the product page through the order summary to an order held by the
 * ApiServer. Buy now on ProductDetailActivity gets an address from AddressEntryActivity and opens
 * OrderSummaryActivity. The other tests open the summary directly with one item and an address.
 * They then apply a coupon, place cash on delivery and prepaid orders, meet a prepaid-only
 * restriction, supply a missing address or fail a reprice. Placed orders are read back from
 * BuyEndpoints.orders by the paas_orderid that the next screen receives.
 */
package com.TelraLin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.Touch;
import com.TelraLin.model.AddressData;
import com.TelraLin.model.AddressType;
import com.TelraLin.provider.CartModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import askme.server.ApiServer;
import askme.server.BuyEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Before
    public void setUp() {
        BuyTestSupport.start();
        ScreenWait.stillFrames();
    }

    /**
     * Every summary here prices for this one address with pincode 110017.
     */
    private static AddressData address() {
        return new AddressData("110017", "Delhi", "Delhi", "Ravi", "12 Park Street", "9876543210", AddressType.BOTH, "ravi@mail.example", "");
    }

    @Test
    public void buyNowAsksForAnAddressThenOpensTheSummary() throws Exception {
        // Product page 7003 sells the item with subscription id 9003 at 899, which the summary
        // intent carries below.
        Intent intent = new Intent(AskMe.getInstance(), ProductDetailActivity.class).putExtra("id", "7003");
        ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
        final ProductDetailActivity pdp = controller.get();
        ScreenWait.until(() -> ((TextView) pdp.findViewById(R.id.productTitle)).getText().length() > 0);
        pdp.findViewById(R.id.buyNowTV).performClick();
        // Buy now starts the address screen asynchronously. The test peeks without consuming until
        // it appears, then takes it with getNextStartedActivityForResult.
        ScreenWait.until(() -> shadowOf(pdp).peekNextStartedActivityForResult() != null);
        assertEquals(AddressEntryActivity.class.getName(),
                shadowOf(pdp).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Result code 208 with an address_object extra is the reply the page treats as a chosen
        // address, and it then starts the summary directly.
        shadowOf(pdp).receiveResult(new Intent(pdp, AddressEntryActivity.class), 208,
                new Intent().putExtra("address_object", address()));
        Intent summary = shadowOf(pdp).getNextStartedActivity();
        assertEquals(OrderSummaryActivity.class.getName(), summary.getComponent().getClassName());
        // checkout_type 0 marks buy now, against 1 for the cart path.
        assertEquals(0, summary.getIntExtra("checkout_type", -1));
        ArrayList<CartModel> items = summary.getParcelableArrayListExtra("cart_Item_List");
        assertEquals(9003, items.get(0).getProductSubscriptionId());
        assertEquals(899.0, items.get(0).getProductPrice(), 0);
    }

    /**
     * Defaults to checkout type 1, the cart path.
     */
    private static OrderSummaryActivity openSummary(CartModel item) throws Exception {
        return openSummary(item, 1);
    }

    /**
     * The summary receives its items, checkout type and address through the intent. Waiting until
     * orderData is set means the first pricing reply has been handled.
     */
    private static OrderSummaryActivity openSummary(CartModel item, int checkoutType) throws Exception {
        ArrayList<CartModel> items = new ArrayList<>();
        items.add(item);
        Intent intent = new Intent(AskMe.getInstance(), OrderSummaryActivity.class)
                .putExtra("checkout_type", checkoutType).putParcelableArrayListExtra("cart_Item_List", items)
                .putExtra("address_object", address());
        final OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class, intent).setup().get();
        ScreenWait.until(() -> summary.orderData != null);
        return summary;
    }

    @Test
    public void summaryAppliesACouponAndPlacesACashOnDeliveryOrder() throws Exception {
        final OrderSummaryActivity summary = openSummary(BuyTestSupport.item(9003, "Cotton Formal Shirt", 899));
        // The single shirt at 899 prints as 899.0, the double's own text form, after the rupee
        // sign.
        assertEquals("\u20b9 899.0", ((TextView) summary.findViewById(R.id.tvTotalValue)).getText().toString());

        ((TextView) summary.findViewById(R.id.edtCoupon)).setText("SAVE10");
        summary.findViewById(R.id.tvApplyCoupon).performClick();
        final TextView total = (TextView) summary.findViewById(R.id.tvTotalValue);
        // SAVE10 takes 89.9 off 899, leaving 809.1. The wait ends only on that exact text.
        ScreenWait.until(() -> total.getText().toString().equals("\u20b9 809.1"));
        assertEquals("- \u20b9 89.9", ((TextView) summary.findViewById(R.id.tvDiscountValue)).getText().toString());
        assertEquals("Applied", ((TextView) summary.findViewById(R.id.tvApplyCoupon)).getText().toString());

        summary.codRadio.setChecked(true);
        summary.findViewById(R.id.tvPlaceOrder).performClick();
        ScreenWait.until(() -> summary.isFinishing());
        Intent status = shadowOf(summary).getNextStartedActivity();
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        String orderId = status.getStringExtra("paas_orderid");
        // The order stored on the server matches the summary: payment mode cod and total 809.1,
        // compared within 0.001 because it is a double.
        assertEquals("cod", BuyEndpoints.orders.get(orderId).getString("payment_mode"));
        assertEquals(809.1, BuyEndpoints.orders.get(orderId).getDouble("total"), 0.001);
    }

    @Test
    public void buyNowPaidOnDeliveryLeavesTheCartAlone() throws Exception {
        // A separate row for 9002 sits in the cart while 9003 is bought now, so the later row
        // count shows whether the buy-now checkout touched the cart.
        BuyTestSupport.addToCart(9002, "Bass Headphones", 1999, 1);
        final OrderSummaryActivity summary = openSummary(BuyTestSupport.item(9003, "Cotton Formal Shirt", 899), 0);
        summary.codRadio.setChecked(true);
        summary.findViewById(R.id.tvPlaceOrder).performClick();
        ScreenWait.until(() -> summary.isFinishing());
        Intent status = shadowOf(summary).getNextStartedActivity();
        assertEquals(0, status.getIntExtra("checkout_type", -1));

        OrderStatusActivity screen = Robolectric.buildActivity(OrderStatusActivity.class, status).setup().get();
        try (android.database.Cursor cart = screen.getContentResolver().query(com.TelraLin.provider.CartContract.CONTENT_URI, null, null, null, null)) {
            // The cart still holds its one row after the buy-now order, and it is emptied after
            // the check.
            assertEquals(1, cart.getCount());
        }
        screen.getContentResolver().delete(com.TelraLin.provider.CartContract.CONTENT_URI, null, null);
    }

    @Test
    public void aPrepaidOnlyCouponAsksBeforeACashOnDeliveryOrder() throws Exception {
        final OrderSummaryActivity summary = openSummary(BuyTestSupport.item(9003, "Cotton Formal Shirt", 899));
        // The restriction is set straight on the field as the enum's ordinal, so no coupon request
        // is needed to reach the prepaid-only case.
        summary.paymentModeRestriction = PaymentModeRestriction.PREPAID_ONLY.ordinal();
        summary.codRadio.setChecked(true);
        summary.findViewById(R.id.tvPlaceOrder).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Choosing cash on delivery under that restriction opens a PriceChangeDialog instead of
        // placing the order.
        assertTrue(dialog instanceof com.TelraLin.ui.customviews.PriceChangeDialog);

        // dropping the coupon places the order as the cash on delivery order the user chose
        dialog.findViewById(R.id.tvPriceChangeAccept).performClick();
        ScreenWait.until(() -> summary.isFinishing());
        String orderId = shadowOf(summary).getNextStartedActivity().getStringExtra("paas_orderid");
        assertEquals("cod", BuyEndpoints.orders.get(orderId).getString("payment_mode"));
    }

    @Test
    public void aSummaryOpenedWithoutAnAddressAsksForOne() throws Exception {
        ArrayList<CartModel> items = new ArrayList<>();
        items.add(BuyTestSupport.item(9003, "Cotton Formal Shirt", 899));
        Intent intent = new Intent(AskMe.getInstance(), OrderSummaryActivity.class).putParcelableArrayListExtra("cart_Item_List", items);
        final OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class, intent).setup().get();
        // With no address_object extra, tapping change address through Touch must start the
        // address screen for a result.
        Touch.tap(summary.findViewById(R.id.tvChangeAddress));
        Intent entry = shadowOf(summary).getNextStartedActivityForResult().intent;
        assertEquals(AddressEntryActivity.class.getName(), entry.getComponent().getClassName());
        shadowOf(summary).receiveResult(entry, 208, new Intent().putExtra("address_object", address()));
        // Waiting for orderData is the check here: pricing happens once the 208 reply brings an
        // address.
        ScreenWait.until(() -> summary.orderData != null);
    }

    @Test
    public void aFailedRepriceLeavesNoOrderToPlace() throws Exception {
        final OrderSummaryActivity summary = openSummary(BuyTestSupport.item(9003, "Cotton Formal Shirt", 899));
        // the shirt leaves the catalogue, so pricing it for a new address fails
        JSONArray products = ApiServer.get().seed.getJSONArray("products");
        // The shirt is expected at index 2 of the seed products, and this is asserted before it is
        // swapped.
        JSONObject shirt = products.getJSONObject(2);
        assertEquals("9003", shirt.getString("offerId"));
        // A copy made from the JSON text gets id 7903 and offerId 9903, so subscription 9003 is no
        // longer offered. The untouched original stays available for the restore.
        products.put(2, new JSONObject(shirt.toString()).put("id", "7903").put("offerId", "9903"));
        try {
            Touch.tap(summary.findViewById(R.id.tvChangeAddress));
            shadowOf(summary).receiveResult(shadowOf(summary).getNextStartedActivityForResult().intent, 208,
                    new Intent().putExtra("address_object", address()));
            ScreenWait.until(() -> summary.progressLayout.getVisibility() == View.GONE);
            // The order count is taken only after the failed reprice settles, so the place-order
            // tap alone must add no order.
            int placed = BuyEndpoints.orders.size();
            Touch.tap(summary.findViewById(R.id.tvPlaceOrder));
            ScreenWait.until(() -> summary.progressLayout.getVisibility() == View.GONE);
            assertEquals(placed, BuyEndpoints.orders.size());
        } finally {
            // The seed catalogue belongs to the ApiServer instance that get returns, so the shirt
            // is put back in finally, even when an assertion fails.
            products.put(2, shirt);
        }
    }

    @Test
    public void prepaidOrderOpensThePaymentPage() throws Exception {
        final OrderSummaryActivity summary = openSummary(BuyTestSupport.item(9001, "Galaxy Note Phone", 14999));
        // No payment radio is touched, so the order is placed as prepaid.
        summary.findViewById(R.id.tvPlaceOrder).performClick();
        ScreenWait.until(() -> shadowOf(summary).peekNextStartedActivity() != null);
        Intent payment = shadowOf(summary).getNextStartedActivity();
        assertEquals(PaasWebActivity.class.getName(), payment.getComponent().getClassName());
        // The payment page receives the grand total of 14999.0 for the one phone, and the server
        // holds the order with payment_status unpaid.
        assertEquals(14999.0, payment.getDoubleExtra("grand_total", 0), 0);
        assertEquals("unpaid", BuyEndpoints.orders.get(payment.getStringExtra("paas_orderid")).getString("payment_status"));
    }
}
