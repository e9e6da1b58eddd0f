/*
 * Shows each ReviewImage bitmap in a grid cell and routes the remove tap to
 * PostReviewSingleActivity, which must be the context the adapter was built with since it is cast
 * to it. After the activity's removeImage runs, the adapter redraws from its images list.
 */
package com.TelraLin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.TelraLin.R;
import com.TelraLin.model.ReviewImage;
import com.TelraLin.ui.activity.PostReviewSingleActivity;

import java.util.List;

/**
 * Thumbnails of the photos attached to a review, each with a button that removes it.
 */
public class ReviewImageAdapter extends BaseAdapter {

    private final Context context;
    private final List<ReviewImage> images;

    public ReviewImageAdapter(Context context, List<ReviewImage> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public ReviewImage getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.layout_review_image_item, parent, false);
        // Final so the click listener removes the image bound now, not whatever that position
        // holds later.
        final ReviewImage image = images.get(position);
        ((ImageView) cell.findViewById(R.id.ivReviewImage)).setImageBitmap(image.getBitmap());
        cell.findViewById(R.id.ivRemoveImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PostReviewSingleActivity) context).removeImage(image);
                // The grid re-reads getCount and getView here; the removal shows only if
                // removeImage changed the same list this adapter holds.
                notifyDataSetChanged();
            }
        });
        return cell;
    }
}
