/*
 * Binds each ProductReview in the given list to an item_product_review row in a RecyclerView, one
 * row per review, with no click handling. The list is used as given, so changes to it show only
 * after the owner notifies the adapter.
 */
package com.TelraLin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.model.ProductReview;

import java.util.ArrayList;

/**
 * The reviews of a product: reviewer, date, rating and comment.
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewHolder> {

    private final Context context;
    private final ArrayList<ProductReview> reviews;

    public ReviewAdapter(Context context, ArrayList<ProductReview> reviews) {
        this.context = context;
        this.reviews = reviews;
    }

    @Override
    public ReviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the adapter's own
        // context is used for inflation.
        return new ReviewHolder(LayoutInflater.from(context).inflate(R.layout.item_product_review, parent, false));
    }

    @Override
    public void onBindViewHolder(ReviewHolder holder, int position) {
        // Every field is set on each bind, so a recycled holder never keeps the previous review's
        // text or stars.
        ProductReview review = reviews.get(position);
        holder.reviewer.setText(review.getReviewer());
        holder.date.setText(review.getDate());
        holder.rating.setRating(review.getRating());
        holder.comment.setText(review.getComment());
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    /**
     * Looks up the four views once per row so binding does no view lookups.
     */
    static class ReviewHolder extends RecyclerView.ViewHolder {
        final TextView reviewer, date, comment;
        final RatingBar rating;

        ReviewHolder(View view) {
            super(view);
            reviewer = (TextView) view.findViewById(R.id.tvReviewer);
            date = (TextView) view.findViewById(R.id.tvReviewDate);
            rating = (RatingBar) view.findViewById(R.id.rbReviewRating);
            comment = (TextView) view.findViewById(R.id.tvReviewComment);
        }
    }
}
