package com.TelraLin.adapter;

import android.view.View;

import com.TelraLin.model.Order;

/**
 * Told when the action button of an order row is tapped.
 */
public interface OrderItemListener {

    void onOrderAction(View itemView, Order order);
}
