/*
 * Shows one Order as a dialog. The owner calls setOrder, and optionally setListener, before
 * showDialog. onCreateView then copies the order's fields into the layout's texts. The refresh
 * button closes the dialog and asks the listener to reload.
 */
package com.TelraLin.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.model.Order;

/**
 * The details of one ordered item, shown as a dialog: status, price, quantity, payment, address and
 * shipment. "Refresh" asks the screen behind to load the orders again.
 */
public class OrderDetailFragment extends DialogFragment {

    /**
     * Read only in onCreateView, so it must be set before the dialog is shown.
     */
    private Order order;
    /**
     * May stay null; the refresh button then only closes the dialog.
     */
    private OrderFragmentListener listener;

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setListener(OrderFragmentListener listener) {
        this.listener = listener;
    }

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order id and sub-order id share one text as "Order ID - id / subId", price and quantity
        // another as "price x quantity", and shipping reads "company, AWB awb".
        View view = inflater.inflate(R.layout.fragment_order_detail, container, false);
        ((TextView) view.findViewById(R.id.tvDetailProductName)).setText(order.getProductName());
        ((TextView) view.findViewById(R.id.tvDetailOrderId)).setText(String.format("Order ID - %s / %s", order.getOrderId(), order.getSubOrderId()));
        ((TextView) view.findViewById(R.id.tvDetailStatus)).setText(order.getStatus());
        ((TextView) view.findViewById(R.id.tvDetailPrice)).setText(String.format("%s x %s", order.getPrice(), order.getQuantity()));
        ((TextView) view.findViewById(R.id.tvDetailPaymentMode)).setText(order.getPaymentMode());
        ((TextView) view.findViewById(R.id.tvDetailCreatedOn)).setText(order.getCreatedOn());
        ((TextView) view.findViewById(R.id.tvDetailAddress)).setText(order.getAddress());
        ((TextView) view.findViewById(R.id.tvDetailShipping)).setText(String.format("%s, AWB %s", order.getShippingCompany(), order.getAwb()));
        view.findViewById(R.id.tvDetailRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // Passes "ORDER_FETCH_VOLLEY" so the listener knows which request to repeat.
                    listener.onRetry("ORDER_FETCH_VOLLEY");
                }
            }
        });
        return view;
    }
}
