/*
 * Feeds a ViewPager one ImageView page per ItemCatalogue, loading its image with Picasso when the
 * pager asks for that page. Each page view is its own key object, added to the container by
 * instantiateItem and removed by destroyItem. updateItems swaps in a new list and listener.
 * Because every page reports POSITION_NONE, the pager then rebuilds all pages.
 */
package com.TelraLin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.TelraLin.R;
import com.TelraLin.model.ItemCatalogue;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page per catalogue image; a tap on a page tells the listener its position.
 */
public class ImageSliderAdapter extends PagerAdapter {

    private ArrayList<ItemCatalogue> items;
    private ImageClickListener listener;

    public ImageSliderAdapter(ArrayList<ItemCatalogue> items, ImageClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void updateItems(ArrayList<ItemCatalogue> items, ImageClickListener listener) {
        this.items = items;
        this.listener = listener;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so the test is by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Picasso.with(container.getContext()).load(items.get(position).getUrl())
                .placeholder(R.drawable.place_holder).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps do nothing; the position is the page's index when the
                // page was built.
                if (listener != null) {
                    listener.onImageClick(position);
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
