/*
 * Shows the items of an order in a RecyclerView and lets the user drop rows. The adapter keeps the
 * caller's list object itself, so a removal edits that same list, which getItems returns, and the
 * PriceChangeListener is told afterwards so the order can be priced again. Without a listener the
 * remove control is hidden.
 */
package com.TelraLin.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.provider.CartModel;

import java.util.ArrayList;

/**
 * The items of an order: title, quantity, price and, when an item cannot be delivered or paid on
 * delivery, the reason. With a listener, each row can be taken out of the order, and the listener
 * is told so the order is priced again.
 */
public class OrderItemsAdapter extends RecyclerView.Adapter<OrderItemsAdapter.ItemHolder> {

    private ArrayList<CartModel> items;
    private final PriceChangeListener listener;

    public OrderItemsAdapter(ArrayList<CartModel> items, PriceChangeListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * A null list becomes an empty one so getItemCount never reads null; the whole list is then
     * redrawn.
     */
    public void setItems(ArrayList<CartModel> items) {
        this.items = items == null ? new ArrayList<CartModel>() : items;
        notifyDataSetChanged();
    }

    public ArrayList<CartModel> getItems() {
        return items;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_product, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        CartModel item = items.get(position);
        holder.title.setText(item.getProductTitle());
        // %d needs an integer quantity; e.g. 3 shows "Qty: 3".
        holder.quantity.setText(String.format("Qty: %d", item.getProductQuantity()));
        holder.price.setText(String.format("\u20b9 %s", item.getProductPrice()));
        String reason = item.getServiceableErrorReason();
        holder.reason.setText(reason);
        // Hidden for a null or empty reason, so a recycled row that showed another item's reason
        // does not keep it.
        holder.reason.setVisibility(reason == null || reason.isEmpty() ? View.GONE : View.VISIBLE);
        holder.remove.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not taken from the bind, because earlier
                // removals shift rows; NO_POSITION, while the row is being laid out or removed,
                // makes the tap do nothing.
                int at = holder.getAdapterPosition();
                if (at != RecyclerView.NO_POSITION) {
                    items.remove(at);
                    // The list is edited before notifyItemRemoved so the count already matches the
                    // removal; the listener is called last, once the row is gone.
                    notifyItemRemoved(at);
                    listener.onPriceChangeContinue();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title, quantity, price, reason, remove;

        ItemHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tvOrderItemTitle);
            quantity = (TextView) view.findViewById(R.id.tvOrderItemQuantity);
            price = (TextView) view.findViewById(R.id.tvOrderItemPrice);
            reason = (TextView) view.findViewById(R.id.tvOrderItemError);
            remove = (TextView) view.findViewById(R.id.tvOrderItemRemove);
        }
    }
}
