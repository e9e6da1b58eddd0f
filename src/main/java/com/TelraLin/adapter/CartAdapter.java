/*
 * Binds the cart's CartModel list to RecyclerView rows and keeps that list in step with the cart
 * content provider. removeItem drops a row from both the list and the provider. It then passes the
 * CartTotalListener the sum of price times quantity over the remaining rows. onCheckout drops
 * out-of-stock rows from the list only. The list handed in is the one that changes, so getItems
 * returns the adapter's current rows.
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
import com.TelraLin.provider.CartContract;
import com.TelraLin.provider.CartModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The rows of the cart: image, title, price, quantity and, for an item that cannot be delivered,
 * the reason. Removing a row deletes it from the cart provider and reports the new total.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartHolder> {

    private final Context context;
    private final ArrayList<CartModel> items;
    /**
     * Stored as the tag of every bound row view.
     */
    private final String screenTag;
    private final CartTotalListener totalListener;

    public CartAdapter(Context context, ArrayList<CartModel> items, String screenTag, CartTotalListener totalListener) {
        this.context = context;
        this.items = items;
        this.screenTag = screenTag;
        this.totalListener = totalListener;
    }

    public ArrayList<CartModel> getItems() {
        return items;
    }

    /** Deletes the row from the cart and from this list, then reports the new total. */
    public void removeItem(int position) {
        // The row leaves the list first, so the later notify and total match the remaining rows.
        // The provider row is then matched by the item's product subscription id.
        CartModel item = items.remove(position);
        context.getContentResolver().delete(CartContract.CONTENT_URI, "product_subscription_id=?",
                new String[]{String.valueOf(item.getProductSubscriptionId())});
        // Signals only this position, so the other rows are not rebound.
        notifyItemRemoved(position);
        totalListener.onTotalChanged(getTotal());
    }

    /** Leaves out of the checkout the items that are out of stock. */
    public void onCheckout() {
        // Uses the iterator's remove, because removing from the list inside a for-each loop would
        // throw ConcurrentModificationException.
        Iterator<CartModel> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getInStock() == 0) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Sums price times quantity over every row, in stock or not. For example, 50.0 × 2 plus 30.0 ×
     * 1 gives 130.0, and an empty cart gives 0.
     */
    private double getTotal() {
        double total = 0;
        for (CartModel item : items) {
            total += item.getProductPrice() * item.getProductQuantity();
        }
        return total;
    }

    @Override
    public CartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CartHolder(LayoutInflater.from(context).inflate(R.layout.item_cart_product, parent, false));
    }

    @Override
    public void onBindViewHolder(CartHolder holder, int position) {
        CartModel item = items.get(position);
        holder.title.setText(item.getProductTitle());
        holder.price.setText(String.format("%s %s", context.getString(R.string.Rs), item.getProductPrice()));
        holder.quantity.setText(String.format("Qty: %d", item.getProductQuantity()));
        // An out-of-stock item shows "Out of stock" in place of any serviceability reason; a null
        // or empty reason hides the line.
        String reason = item.getInStock() == 0 ? "Out of stock" : item.getServiceableErrorReason();
        holder.reason.setText(reason);
        holder.reason.setVisibility(reason == null || reason.isEmpty() ? View.GONE : View.VISIBLE);
        if (item.getProductImageUrl() != null && !item.getProductImageUrl().isEmpty()) {
            Picasso.with(context).load(item.getProductImageUrl()).placeholder(R.drawable.place_holder).into(holder.image);
        }
        holder.itemView.setTag(screenTag);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class CartHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, price, quantity, reason;

        CartHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.ivCartProduct);
            title = (TextView) view.findViewById(R.id.tvCartProductTitle);
            price = (TextView) view.findViewById(R.id.tvCartProductPrice);
            quantity = (TextView) view.findViewById(R.id.tvCartProductQuantity);
            reason = (TextView) view.findViewById(R.id.tvCartProductError);
        }
    }
}
