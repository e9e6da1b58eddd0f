/*
 * Runs the cart screen against two cart rows and a stored address. It waits for the total, swipes
 * a row away and checks the new total, then taps checkout and inspects the OrderSummaryActivity
 * intent. Finally it swipes away the last remaining row.
 */
package com.TelraLin.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.common.address.AddressManager;
import com.TelraLin.model.AddressData;
import com.TelraLin.model.AddressType;
import com.TelraLin.provider.CartModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

    @Before
    public void setUp() {
        BuyTestSupport.start();
    }

    @Test
    public void showsTheTotalRemovesASwipedRowAndChecksOut() throws Exception {
        BuyTestSupport.addToCart(9003, "Cotton Formal Shirt", 899, 2);
        BuyTestSupport.addToCart(9005, "Basmati Rice 5 kg", 549, 1);
        AddressData home = new AddressData("110017", "Delhi", "Delhi", "Ravi", "12 Park Street", "9876543210", AddressType.BOTH, "", "");
        // Storing an address beforehand lets checkout go straight to the order summary with that
        // address attached.
        AddressManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).storeAddress(home);

        final CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        final TextView total = (TextView) cart.findViewById(R.id.tv_total_amount);
        ScreenWait.until(() -> total.getText().length() > 0);
        // Two shirts at 899 plus one rice at 549 give 1798 + 549 = 2347, shown with a grouping
        // comma after the rupee sign.
        assertEquals("Total Amount  \u20b9 2,347", total.getText().toString());

        RecyclerView list = (RecyclerView) cart.findViewById(R.id.rv_cart_product_list);
        // The RecyclerView has no size under Robolectric until it is measured and laid out, and
        // findViewHolderForAdapterPosition returns null for a position that has no laid-out
        // holder.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        // onSwiped is called directly on the callback rather than through a drag gesture. Removing
        // position 1, the rice, leaves 2 × 899 = 1798.
        cart.swipeCallback.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        assertEquals("Total Amount  \u20b9 1,798", total.getText().toString());

        cart.findViewById(R.id.checkoutTV).performClick();
        Intent summary = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderSummaryActivity.class.getName(), summary.getComponent().getClassName());
        // checkout_type 1 marks a checkout from the cart, against 0 for buy now, and the remaining
        // shirt is the first item passed on.
        assertEquals(1, summary.getIntExtra("checkout_type", -1));
        ArrayList<CartModel> items = summary.getParcelableArrayListExtra("cart_Item_List");
        assertEquals(9003, items.get(0).getProductSubscriptionId());
        assertEquals("110017", ((AddressData) summary.getParcelableExtra("address_object")).getPincode());

        // Laying out again after the removal refreshes the holders, so that position 0 maps to the
        // remaining row.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        cart.swipeCallback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        // Swiping the only remaining row, this time to the right, brings up the error layout.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.error_layout).getVisibility());
    }
}
