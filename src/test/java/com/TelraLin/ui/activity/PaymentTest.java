/*
 * Tests of the prepaid payment flow. A priced order is created directly on the server, and
 * PaasWebActivity is opened for it. The test then fakes the gateway's redirect to the screen's
 * callback URL and inspects the OrderStatusActivity intent that comes out. The payment result
 * depends only on server state: BuyEndpoints.markPaid makes the status check succeed, and without
 * it the order reports FAILED. Each test starts the server and signs in user 601 before placing an
 * order.
 */
package com.TelraLin.ui.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.provider.CartModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import askme.server.BuyEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void setUp() {
        BuyTestSupport.start();
        BuyTestSupport.signIn("601", false);
    }

    /** A prepaid order placed on the stand-in, as the order summary places it. */
    private static String prepaidOrder() throws Exception {
        // One unit of subscription 9002, shipped nationally. The same id is reused for the cart
        // and the product array below.
        JSONObject item = new JSONObject().put("quantity", 1).put("order_type", "National").put("subscription_id", 9002);
        JSONObject value = BuyTestSupport.post("orders/value", new JSONObject()
                .put("shipping_address", new JSONObject().put("pincode", "110017").put("city", "Delhi").put("state", "Delhi").put("street1", "12 Park Street"))
                .put("order_items", new JSONArray().put(item)).put("user_id", "601")).getJSONObject("data");
        // The priced body that orders/value returns under "data" is reused as the create request,
        // with payment mode and login status added to it.
        value.put("payment_mode", "prepaid").put("login_status", 0);
        return BuyTestSupport.post("orders/create", value).getJSONObject("data").getString("order_id");
    }

    /** Opens the payment page for the order and lets the gateway send the browser back. */
    private static Intent payAndReturn(String orderId) throws Exception {
        ArrayList<CartModel> items = new ArrayList<>();
        items.add(BuyTestSupport.item(9002, "Bass Headphones", 1999));
        // The grand total 1999.0 and the address string passed here are what the success panel
        // shows later.
        Intent intent = new Intent(AskMe.getInstance(), PaasWebActivity.class).putExtra("paas_orderid", orderId)
                .putExtra("checkout_type", 1).putExtra("grand_total", 1999.0).putParcelableArrayListExtra("product_array", items)
                .putExtra("address_object", "Ravi, 12 Park Street, Delhi").putExtra("mode_of_payment", "Prepaid");
        final PaasWebActivity paas = Robolectric.buildActivity(PaasWebActivity.class, intent).setup().get();
        // callbackUrl is only set once the screen has prepared its payment form, so the test waits
        // on it before reading any fields.
        ScreenWait.until(() -> paas.callbackUrl != null);
        // The form and the gateway URL are private fields, read by reflection. The form must carry
        // this order id and a callbackUrl parameter. The failure message is the form text itself.
        String form = ReflectionHelpers.getField(paas, "paymentForm");
        assertTrue(form, form.contains("order_id=" + orderId) && form.contains("callbackUrl="));
        assertTrue(ReflectionHelpers.<String>getField(paas, "paymentUrl").endsWith("/gateway/pay"));

        WebView web = (WebView) paas.findViewById(R.id.web_view);
        // Starting a page load at the callback URL with order_id appended simulates the gateway
        // sending the browser back. The screen then finishes and starts the status screen.
        shadowOf(web).getWebViewClient().onPageStarted(web, paas.callbackUrl + "?order_id=" + orderId, null);
        ScreenWait.until(paas::isFinishing);
        return shadowOf(paas).getNextStartedActivity();
    }

    @Test
    public void anUnpaidOrderEndsOnTheFailurePanelWhoseRetryReopensThePayment() throws Exception {
        String orderId = prepaidOrder();
        Intent status = payAndReturn(orderId);
        // The order was never marked paid, so the status extra is FAILED. getIntExtra's default of
        // 0 is used if the extra is missing.
        assertEquals(PaasOrderStatus.FAILED.getValue(), status.getIntExtra("paas_order_status", 0));

        OrderStatusActivity screen = Robolectric.buildActivity(OrderStatusActivity.class, status).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.incOrderFailure).getVisibility());
        assertEquals("Payment failed", ((TextView) screen.findViewById(R.id.tvHeader)).getText().toString());
        // Retry must reopen the payment screen for the same order id, not create a new order.
        screen.findViewById(R.id.tvStatusRetry).performClick();
        Intent retry = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaasWebActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals(orderId, retry.getStringExtra("paas_orderid"));
    }

    @Test
    public void aPaidOrderEndsOnTheSuccessPanelAndEmptiesTheCart() throws Exception {
        // The cart holds the item before payment, so the empty-cart check at the end shows that
        // the success path cleared it.
        BuyTestSupport.addToCart(9002, "Bass Headphones", 1999, 1);
        String orderId = prepaidOrder();
        BuyEndpoints.markPaid(orderId);
        Intent status = payAndReturn(orderId);
        assertEquals(PaasOrderStatus.SUCCESS.getValue(), status.getIntExtra("paas_order_status", 0));

        OrderStatusActivity screen = Robolectric.buildActivity(OrderStatusActivity.class, status).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.incOrderSuccess).getVisibility());
        assertEquals("Order ID - " + orderId, ((TextView) screen.findViewById(R.id.tvOrderId)).getText().toString());
        assertEquals("Ravi, 12 Park Street, Delhi", ((TextView) screen.findViewById(R.id.tvDeliveryAddress)).getText().toString());
        // The total is shown as the double's string form, "1999.0", not as a formatted price.
        assertEquals("1999.0", ((TextView) screen.findViewById(R.id.tvTotalAmount)).getText().toString());
        assertEquals("Prepaid", ((TextView) screen.findViewById(R.id.tvPaymentMode)).getText().toString());
        // The cart provider is queried directly. No rows should remain after a successful payment.
        try (android.database.Cursor cart = screen.getContentResolver().query(com.TelraLin.provider.CartContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, cart.getCount());
        }
    }

    @Test
    public void cancellingThePaymentChecksItsStatus() throws Exception {
        String orderId = prepaidOrder();
        // Only the order id is passed here. Cancelling needs no cart or address extras.
        Intent intent = new Intent(AskMe.getInstance(), PaasWebActivity.class).putExtra("paas_orderid", orderId);
        final PaasWebActivity paas = Robolectric.buildActivity(PaasWebActivity.class, intent).setup().get();
        ScreenWait.until(() -> paas.callbackUrl != null);
        // Back shows a cancel-confirmation dialog, and pressing its "yes" view leads to a status
        // check. The order is unpaid, so the next screen receives FAILED.
        paas.onBackPressed();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvCancelPaymentYes).performClick();
        ScreenWait.until(paas::isFinishing);
        assertEquals(PaasOrderStatus.FAILED.getValue(), shadowOf(paas).getNextStartedActivity().getIntExtra("paas_order_status", 0));
    }
}
