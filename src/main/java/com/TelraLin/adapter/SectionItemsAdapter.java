package com.TelraLin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.RequestManager;
import com.TelraLin.home.model.Item;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one home section (products or articles): image, title and, for products, the offer
 * price.
 */
public class SectionItemsAdapter extends RecyclerView.Adapter<SectionItemsAdapter.ItemHolder> {

    private List<Item> items = new ArrayList<Item>();
    private Context context;
    private String heading;

    public void setItems(List<Item> items, Context context, String heading) {
        this.items = items == null ? new ArrayList<Item>() : items;
        this.context = context;
        this.heading = heading;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Item item = items.get(position);
        holder.title.setText(item.title);
        if (item.data != null && item.data.offerPrice > 0) {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText("Rs. " + item.data.offerPrice);
        } else {
            holder.price.setVisibility(View.GONE);
        }
        if (item.mediaList != null && !item.mediaList.isEmpty() && item.mediaList.get(0).url != null) {
            Picasso.with(context).load(RequestManager.rewrite(item.mediaList.get(0).url))
                    .placeholder(R.drawable.place_holder).tag(heading == null ? "section" : heading)
                    .into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.place_holder);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView price;

        ItemHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_item_image);
            title = (TextView) view.findViewById(R.id.tv_item_title);
            price = (TextView) view.findViewById(R.id.tv_item_price);
        }
    }
}
