/*
 * Binds deals to card rows and sends a tapped card to DealDetailActivity. Each holder finds its
 * image, title, merchant and price views once. Binding then fills them from the Deal at that
 * position. The image goes through Picasso when a URL exists, or falls straight back to a local
 * drawable. The deal list is kept by reference, not copied.
 */
package com.TelraLin.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.model.Deal;
import com.TelraLin.model.DealOffer;
import com.TelraLin.ui.activity.DealDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Deal cards: image, title, merchant and the first offer's price. A tap opens the deal.
 */
public class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.DealHolder> {

    private final Context context;
    private final ArrayList<Deal> deals;

    public DealsAdapter(Context context, ArrayList<Deal> deals) {
        this.context = context;
        this.deals = deals;
    }

    @Override
    public DealHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DealHolder(LayoutInflater.from(context).inflate(R.layout.row_deal, parent, false));
    }

    @Override
    public void onBindViewHolder(DealHolder holder, int position) {
        // Final so the click listener below can use the deal bound at this position.
        final Deal deal = deals.get(position);
        // A null or empty URL skips Picasso and shows placeholder_final directly; otherwise
        // placeholder shows while loading and placeholder_final replaces it if the load fails.
        if (deal.getImageUrl() != null && deal.getImageUrl().length() > 0) {
            Picasso.with(context).load(deal.getImageUrl())
                    .placeholder(R.drawable.placeholder).error(R.drawable.placeholder_final).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.placeholder_final);
        }
        holder.title.setText(deal.getTitle());
        holder.merchant.setText(deal.getMerchantName());
        ArrayList<DealOffer> offers = deal.getOffers();
        // Every row gets a price text, "" when there are no offers, so a recycled row never keeps
        // an older price; otherwise the Rs string is followed directly by the first offer's price,
        // with nothing between.
        holder.price.setText(offers == null || offers.isEmpty() ? ""
                : context.getString(R.string.Rs) + offers.get(0).getOfferPrice());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DealDetailActivity.class);
                // The detail screen is handed the deal id under "id" and the title under
                // "searchFor"; these keys must stay in step with what that screen reads.
                intent.putExtra("id", deal.getDealId());
                intent.putExtra("searchFor", deal.getTitle());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return deals.size();
    }

    static class DealHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView merchant;
        final TextView price;

        DealHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_deal_image);
            title = (TextView) itemView.findViewById(R.id.tv_deal_title);
            merchant = (TextView) itemView.findViewById(R.id.tv_deal_merchant);
            price = (TextView) itemView.findViewById(R.id.tv_deal_price);
        }
    }
}
