/*
 * Shows one home section's items in a RecyclerView and opens each item's screen on tap. setItems
 * stores the list, context and heading but does not redraw, so refresh must follow it, and the
 * context must be set before any bind or tap because image loading and open use it. The heading
 * tags image requests and labels the launch source passed to the opened screen.
 */
package com.TelraLin.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.RequestManager;
import com.TelraLin.home.model.Item;
import com.TelraLin.ui.activity.DealDetailActivity;
import com.TelraLin.ui.activity.ProductDetailActivity;
import com.TelraLin.ui.activity.ProductSearchActivity;
import com.TelraLin.ui.activity.WebViewActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one home section (products or articles): image, title and, for products, the offer
 * price. A tap opens the item's own screen.
 */
public class SectionItemsAdapter extends RecyclerView.Adapter<SectionItemsAdapter.ItemHolder> {

    private List<Item> items = new ArrayList<Item>();
    private Context context;
    private String heading;

    /**
     * A null list becomes an empty one so getItemCount returns 0 rather than failing.
     */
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
        final Item item = items.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(item);
            }
        });
        holder.title.setText(item.title);
        // No data or a price of 0 or less hides the price; e.g. 499 shows "Rs. 499".
        if (item.data != null && item.data.offerPrice > 0) {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText("Rs. " + item.data.offerPrice);
        } else {
            holder.price.setVisibility(View.GONE);
        }
        if (item.mediaList != null && !item.mediaList.isEmpty() && item.mediaList.get(0).url != null) {
            // Only the first media URL is used, passed through RequestManager.rewrite; the request
            // is tagged with the heading, or "section" when there is none, so one section's image
            // requests share a tag.
            Picasso.with(context).load(RequestManager.rewrite(item.mediaList.get(0).url))
                    .placeholder(R.drawable.place_holder).tag(heading == null ? "section" : heading)
                    .into(holder.image);
        } else {
            // Setting the placeholder here stops a recycled holder from keeping the previous
            // item's image.
            holder.image.setImageResource(R.drawable.place_holder);
        }
    }

    /** The screen of the item's destination type; a type not known here opens nothing. */
    void open(Item item) {
        Intent intent;
        // A null destination type maps to "" and falls to default, opening nothing.
        switch (item.destinationType == null ? "" : item.destinationType) {
            case "product":
                intent = new Intent(context, ProductDetailActivity.class).putExtra("id", String.valueOf(item.data.offerId));
                break;
            case "deal":
                intent = new Intent(context, DealDetailActivity.class).putExtra("id", String.valueOf(item.data.dealId));
                break;
            case "storefront":
                intent = new Intent(context, ProductSearchActivity.class)
                        .putExtra("id", String.valueOf(item.data.storeFrontId));
                break;
            case "article":
                // An article opens item.url when it is non-empty or when there is no data,
                // otherwise data.embedUrl. E.g. url "" with data gives embedUrl; url "" without
                // data passes "".
                boolean hasUrl = item.url != null && !item.url.isEmpty();
                intent = new Intent(context, WebViewActivity.class)
                        .putExtra("web_url", hasUrl || item.data == null ? item.url : item.data.embedUrl);
                break;
            default:
                return;
        }
        // E.g. heading "Top Picks" gives "Section:Top Picks"; a null heading gives "Section:null".
        intent.putExtra("source for page launch", "Section:" + heading);
        context.startActivity(intent);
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
