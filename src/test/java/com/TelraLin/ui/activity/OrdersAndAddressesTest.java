/*
 * Tests for three screens: the order list, address entry, and the address list, run against the
 * server that BuyTestSupport starts. Each test signs in its own user id (501, 777, 778, 779), so
 * addresses stored by one test never change another test's list counts. Replies arrive
 * asynchronously, so each assertion on screen state is preceded by a ScreenWait.until poll. The
 * tests also read BuyEndpoints.addresses, a map from user id to stored address JSON, to confirm
 * what the screens sent to the server.
 */
package com.TelraLin.ui.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.TelraLin.AskMe;
import com.TelraLin.R;
import com.TelraLin.model.AddressData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import askme.server.BuyEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersAndAddressesTest {

    @Before
    public void setUp() {
        // The server is started before stillFrames, and both run before any test signs in a user.
        BuyTestSupport.start();
        ScreenWait.stillFrames();
    }

    @Test
    public void myOrdersListsTheUsersOrdersAndOrdersAgain() throws Exception {
        BuyTestSupport.signIn("501", true);
        final MyOrderActivity screen = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.order_listing_recycler_view);
        // Waits until the fetched reply has filled the list with exactly one order.
        ScreenWait.until(() -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView creates view holders only after layout. Measuring and laying out at 1000
        // by 1000 binds position 0, so findViewHolderForAdapterPosition below does not return
        // null.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        TextView action = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvOrderAction);
        assertEquals("Order again", action.getText().toString());
        // "Order again" should open the product detail screen for the ordered product, whose id is
        // "7002".
        action.performClick();
        Intent product = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("7002", product.getStringExtra("id"));
    }

    @Test
    public void aVerifiedUserAddsAnAddressFoundByItsPincode() throws Exception {
        BuyTestSupport.signIn("777", true);
        final AddressEntryActivity entry = Robolectric.buildActivity(AddressEntryActivity.class).setup().get();
        ((TextView) entry.findViewById(R.id.et_pincode)).setText("400001");
        final TextView city = (TextView) entry.findViewById(R.id.tv_city);
        // City and state are filled in asynchronously from the pincode 400001, so the test waits
        // for the city before reading the state.
        ScreenWait.until(() -> city.getText().toString().equals("Mumbai"));
        assertEquals("Maharashtra", ((TextView) entry.findViewById(R.id.tv_state)).getText().toString());
        ((TextView) entry.findViewById(R.id.et_name)).setText("Meera");
        ((TextView) entry.findViewById(R.id.et_Address)).setText("4 Marine Drive");
        ((TextView) entry.findViewById(R.id.et_phone_number)).setText("98765");
        // With the five-digit number "98765" the form is rejected: the phone field shows an error
        // and the screen does not finish. The test then submits again with ten digits.
        entry.findViewById(R.id.tv_next_step_btn).performClick();
        assertEquals("Invalid phone number", ((TextView) entry.findViewById(R.id.et_phone_number)).getError().toString());

        ((TextView) entry.findViewById(R.id.et_phone_number)).setText("9876543210");
        entry.findViewById(R.id.tv_next_step_btn).performClick();
        // The save goes over the network, so the test waits for the screen to finish. It then
        // checks result code 208 and the returned AddressData.
        ScreenWait.until(entry::isFinishing);
        assertEquals(208, shadowOf(entry).getResultCode());
        AddressData saved = shadowOf(entry).getResultIntent().getParcelableExtra("address_object");
        assertEquals("400001", saved.getPincode());
        // The server's stored copy for user 777: its first address, which should hold the city
        // looked up from the pincode and the typed first line.
        JSONObject stored = BuyEndpoints.addresses.get("777").get(0);
        assertEquals("Mumbai", stored.getString("city"));
        assertEquals("4 Marine Drive", stored.getString("firstline"));
    }

    @Test
    public void theAddressListSetsADefaultDeletesAndReturnsTheChosenOne() throws Exception {
        BuyTestSupport.signIn("778", true);
        for (String name : new String[]{"Home one", "Office two"}) {
            // Two non-default addresses are posted straight to the API. The list therefore opens
            // with two rows and no default set.
            BuyTestSupport.post("user/addresses/add", new JSONObject().put("user_id", "778").put("name", name)
                    .put("phone", "9876543210").put("city", "Delhi").put("state", "Delhi").put("pincode", "110017")
                    .put("firstline", "1 Road").put("label", "Home").put("isdefault", false));
        }
        // is_for_selection puts the list in picking mode. The SELECT_ADDRESS broadcast at the end
        // of this test relies on it to finish the screen with a result.
        Intent intent = new Intent(AskMe.getInstance(), AddressListActivity.class).putExtra("is_for_selection", true);
        final AddressListActivity screen = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_other_address_list);
        ScreenWait.until(() -> list.getAdapter().getItemCount() == 2);
        // Ids are assigned by the server, so they are read back from the stored list rather than
        // assumed.
        int second = BuyEndpoints.addresses.get("778").get(1).getInt("id");

        // Row actions reach the screen as local broadcasts that carry address_id. Sending them
        // directly exercises the screen's handlers without clicking rows.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("com.TelraLin.action.SET_DEFAULT_ADDRESS").putExtra("address_id", second));
        ScreenWait.until(() -> "Address set as default".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(BuyEndpoints.addresses.get("778").get(1).getBoolean("isdefault"));

        int first = BuyEndpoints.addresses.get("778").get(0).getInt("id");
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("com.TelraLin.action.DELETE_ADDRESS").putExtra("address_id", first));
        // A delete first asks for confirmation. Pressing the dialog's positive button confirms it,
        // and the list then drops from two rows to one.
        ScreenWait.until(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenWait.until(() -> list.getAdapter().getItemCount() == 1);

        // Selecting the remaining address finishes the screen with result code 208, the same code
        // the entry screen returns.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("com.TelraLin.action.SELECT_ADDRESS").putExtra("address_id", second));
        ScreenWait.until(screen::isFinishing);
        assertEquals(208, shadowOf(screen).getResultCode());
    }

    @Test
    public void theAddressListShowsItsContentAgainWhenTheFetchFails() throws Exception {
        BuyTestSupport.signIn("779", true);
        // The old URL is kept so the finally block can restore it. Later tests depend on reaching
        // the real server again.
        String api = System.getProperty("askme.api.url");
        // no connection: nothing listens on port 1
        System.setProperty("askme.api.url", "http://127.0.0.1:1/");
        try {
            final AddressListActivity screen = Robolectric.buildActivity(AddressListActivity.class).setup().get();
            // A toast signals that the failed fetch was handled. After it, the progress layout
            // must be gone and the main layout shown again.
            ScreenWait.until(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(View.GONE, screen.progressLayout.getVisibility());
            assertEquals(View.VISIBLE, screen.mainLayout.getVisibility());
        } finally {
            System.setProperty("askme.api.url", api);
        }
    }
}
