/*
 * Shows a list of ItemCatalogue entries as image rows in a RecyclerView, loading each image
 * through Picasso when its row is bound. The list is kept as given, and its size is the row count.
 */
package com.TelraLin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.TelraLin.R;
import com.TelraLin.model.ItemCatalogue;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A row of image thumbnails; each item's code is the image URL.
 */
public class CatalogueAdapter extends RecyclerView.Adapter<CatalogueAdapter.ImageHolder> {

    private final Context context;
    private final ArrayList<ItemCatalogue> items;

    public CatalogueAdapter(Context context, ArrayList<ItemCatalogue> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.row_catalogue_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        // The placeholder shows while the image loads and also stays if the load fails, since it
        // serves as the error image too. Picasso replaces any earlier request made for a recycled
        // row's view.
        Picasso.with(context).load(items.get(position).getUrl())
                .placeholder(R.drawable.place_holder).error(R.drawable.place_holder).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_catalogue_image);
        }
    }
}
