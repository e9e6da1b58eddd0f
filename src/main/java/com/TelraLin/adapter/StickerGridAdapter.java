/*
 * Fills a grid with the stickers of one rating plus a final write-review cell, and keeps the
 * selected sticker in selectedPosition, -1 meaning none. The context must be a
 * PostReviewSingleActivity, since each bind casts it to forward taps.
 */
package com.TelraLin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.model.Sticker;
import com.TelraLin.ui.activity.PostReviewSingleActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The stickers of one star rating, then a last cell to write a review instead. A tap selects a
 * sticker, a second tap on it clears the selection; the review screen is told either way.
 */
public class StickerGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Sticker> stickers;
    private final int rating;
    private int selectedPosition = -1;

    public StickerGridAdapter(Context context, List<Sticker> stickers, int rating) {
        this.context = context;
        this.stickers = stickers;
        this.rating = rating;
    }

    /**
     * Sets the highlight without redrawing; the grid shows it on its next refresh.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        // One extra cell for write-review; e.g. 4 stickers give 5 cells, position 4 being the
        // write-review cell.
        return stickers.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The write-review position has no sticker, so null is returned for it.
        return position < stickers.size() ? stickers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.layout_sticker_item, parent, false);
        ImageView image = (ImageView) cell.findViewById(R.id.ivSticker);
        TextView text = (TextView) cell.findViewById(R.id.tvStickerText);
        final PostReviewSingleActivity screen = (PostReviewSingleActivity) context;
        if (position == stickers.size()) {
            image.setImageResource(R.drawable.write_review);
            text.setText(R.string.write_review);
            // Cleared because a recycled cell may have been a selected sticker.
            cell.setSelected(false);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    screen.showWriteReview();
                }
            });
            return cell;
        }
        Sticker sticker = stickers.get(position);
        Picasso.with(context).load(sticker.getThumb()).placeholder(R.drawable.place_holder).into(image);
        text.setText(sticker.getText());
        cell.setSelected(position == selectedPosition);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected sticker again clears it and tells the screen; tapping
                // another makes it the selection and passes its position with this grid's rating.
                // The redraw that follows leaves only the new selection highlighted.
                if (position == selectedPosition) {
                    selectedPosition = -1;
                    screen.clearSelection();
                } else {
                    selectedPosition = position;
                    screen.selectSticker(position, true, rating);
                }
                notifyDataSetChanged();
            }
        });
        return cell;
    }
}
