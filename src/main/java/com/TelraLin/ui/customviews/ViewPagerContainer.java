/*
 * Shows a product's images in a swipeable ViewPager, with a row of dots marking the current page
 * and a placeholder image when there are none. The pager, dot row and placeholder are found by id
 * among this layout's own children once inflation ends, so the XML must contain all three.
 * showItems switches between the placeholder and the pager, feeds the items to the pager's
 * adapter, jumps to the requested page and rebuilds the dots. This class is also the pager's
 * page-change listener, and it moves the active dot whenever a new page is selected.
 */
package com.TelraLin.ui.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.TelraLin.R;
import com.TelraLin.adapter.ImageClickListener;
import com.TelraLin.adapter.ImageSliderAdapter;
import com.TelraLin.model.ItemCatalogue;

import java.util.ArrayList;

public class ViewPagerContainer extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * These three are null until onFinishInflate runs initViews, so showItems must not be called
     * before inflation ends.
     */
    ViewPager viewPager;
    LinearLayout indicatorContainer;
    ImageView placeholderImage;

    public ViewPagerContainer(Context context) {
        super(context);
    }

    public ViewPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPagerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after super.onFinishInflate, when the child views exist; the constructors run too
        // early to find them.
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_product_images);
        indicatorContainer = (LinearLayout) findViewById(R.id.ll_image_indicator);
        placeholderImage = (ImageView) findViewById(R.id.iv_no_preview);
        // An empty adapter with a null listener is installed at once, so getAdapter is non-null
        // and later showItems calls take the updateItems path.
        viewPager.setAdapter(new ImageSliderAdapter(new ArrayList<ItemCatalogue>(), null));
        viewPager.addOnPageChangeListener(this);
    }

    public void showItems(ArrayList<ItemCatalogue> items, ImageClickListener listener, int position) {
        // For null items the pager is hidden and the placeholder shown, while the dot row is left
        // as it was.
        if (items == null) {
            viewPager.setVisibility(GONE);
            placeholderImage.setImageResource(R.drawable.place_holder);
            placeholderImage.setVisibility(VISIBLE);
        } else {
            viewPager.setVisibility(VISIBLE);
            placeholderImage.setVisibility(GONE);
            if (viewPager.getAdapter() != null) {
                ((ImageSliderAdapter) viewPager.getAdapter()).updateItems(items, listener);
            } else {
                viewPager.setAdapter(new ImageSliderAdapter(items, listener));
            }

            // The page is set before showIndicators because that method reads getCurrentItem to
            // pick the active dot; for example, 4 items at position 2 give four dots with the
            // third one active.
            viewPager.setCurrentItem(position);
            // An empty list gives number 0, which hides the dot row.
            showIndicators(indicatorContainer.getContext(), items.size());
        }
    }

    private void showIndicators(Context context, int number) {
        View[] indicatorViews=new View[number];
        // Old dots are removed first so repeated calls do not add to them.
        indicatorContainer.removeAllViews();
        // A single image shows no dots.
        if(number>1){
            indicatorContainer.setVisibility(VISIBLE);
            for(int index=0;index<number;index++){
                // Inflated with attachToRoot false so the container's layout params apply, then
                // added explicitly below.
                indicatorViews[index]= LayoutInflater.from(context).inflate(R.layout.indicator_view, indicatorContainer, false);
                indicatorViews[index].setBackgroundResource(R.drawable.slider_pager_indicator_inactive);
                indicatorContainer.addView(indicatorViews[index]);
            }
            indicatorViews[viewPager.getCurrentItem()].setBackgroundResource(R.drawable.slider_pager_indicator_active);
        }
        else{
            indicatorContainer.setVisibility(GONE);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Every dot is reset on each selection: the one whose index equals the pager's current
        // item becomes active and all others inactive.
        for(int index=0;index<indicatorContainer.getChildCount();index++){
            if(index==viewPager.getCurrentItem()){
                indicatorContainer.getChildAt(index).setBackgroundResource(R.drawable.slider_pager_indicator_active);
            }
            else{
                indicatorContainer.getChildAt(index).setBackgroundResource(R.drawable.slider_pager_indicator_inactive);
            }
        }



    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
