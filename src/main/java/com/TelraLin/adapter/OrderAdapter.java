/*
 * Binds a list of Order entries to RecyclerView rows showing the product name, order id, status,
 * price and product image. The action button's label depends on the status, and a tap hands the
 * clicked view and the order to the OrderItemListener. setOrders swaps in a new list and redraws
 * all rows.
 */
package com.TelraLin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.model.Order;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One row per ordered item. Its button reads "Order again" once the item was delivered or
 * cancelled, and "Details" before; either way the tap goes to the listener.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderHolder> {

    private final Context context;
    private ArrayList<Order> orders;
    private final OrderItemListener listener;

    public OrderAdapter(Context context, ArrayList<Order> orders, OrderItemListener listener) {
        this.context = context;
        this.orders = orders;
        this.listener = listener;
    }

    public void setOrders(ArrayList<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderHolder(LayoutInflater.from(context).inflate(R.layout.item_my_order, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderHolder holder, int position) {
        // Final so that the click listener passes the order bound at this position.
        final Order order = orders.get(position);
        holder.name.setText(order.getProductName());
        // For example, order id "A17" shows as "Order ID - A17".
        holder.orderId.setText(String.format("Order ID - %s", order.getOrderId()));
        holder.status.setText(order.getStatus());
        holder.price.setText(String.format("%s %s", context.getString(R.string.Rs), order.getPrice()));
        // The status is compared ignoring case, so "Delivered" and "CANCELLED" both count as
        // closed. A null or any other status keeps the details label.
        boolean closed = "delivered".equalsIgnoreCase(order.getStatus()) || "cancelled".equalsIgnoreCase(order.getStatus());
        holder.action.setText(closed ? R.string.order_again : R.string.order_details);
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes both the tapped view and the order. The adapter does not branch on closed
                // here, so the listener gets the same call under either label.
                listener.onOrderAction(v, order);
            }
        });
        // Loads the image only for a non-empty URL; a null or empty URL skips Picasso.
        if (order.getImageUrl() != null && !order.getImageUrl().isEmpty()) {
            Picasso.with(context).load(order.getImageUrl()).placeholder(R.drawable.place_holder).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    static class OrderHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, orderId, status, price, action;

        OrderHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.ivOrderProduct);
            name = (TextView) view.findViewById(R.id.tvOrderProductName);
            orderId = (TextView) view.findViewById(R.id.tvOrderId);
            status = (TextView) view.findViewById(R.id.tvOrderStatus);
            price = (TextView) view.findViewById(R.id.tvOrderPrice);
            action = (TextView) view.findViewById(R.id.tvOrderAction);
        }
    }
}
