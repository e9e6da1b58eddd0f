/*
 * Draws a horizontally scrolling row of tabs with a coloured bar under the selected one. The tabs
 * are built either from a ViewPager's page titles by setViewPager or from a plain title list by
 * setupWithTabs. Both fill TabStrip, a LinearLayout that paints the indicator. With a pager,
 * TabPageChangeListener moves and blends the indicator, scrolls the row so the current tab sits
 * near the left edge, bolds the selected title and passes each event on to both listeners. With a
 * plain list, TabClickListener does the selecting itself.
 */
package com.TelraLin.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TelraLin.R;

import java.util.ArrayList;

/**
 * To be used with ViewPager to provide a normal type looking tab layout.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The only direct child of this scroll view. The tabs live inside it, and a tab's child index
     * is the position used everywhere.
     */
    final TabStrip tabStrip;
    ViewPager viewPager;
    TabChangeListener tabChangeListener;
    /**
     * Holds the caller's pager listener, because setViewPager fills the pager's single listener
     * slot with TabPageChangeListener.
     */
    ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Pixels kept to the left of a tab that is scrolled to: 24dp, which is 48px at density 2.
     */
    private int titleOffset;
    private int tabTitleId;
    private int tabLayoutResId;
    /**
     * Read only while the tabs are built, so it must be set before setViewPager or setupWithTabs.
     */
    private boolean distributeEvenly;
    /**
     * Content descriptions by tab position, applied as the tabs are built; a position without an
     * entry gets none.
     */
    private SparseArray<String> tabContentDescriptions = new SparseArray<>();

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        titleOffset = (int) (24 * getResources().getDisplayMetrics().density);
        setBackgroundColor(context.getResources().getColor(R.color.white));
        tabStrip = new TabStrip(context);
        // FILL_PARENT width together with setFillViewport lets the strip stretch to this view's
        // width when the tabs are narrower, so evenly weighted tabs can share that width.
        addView(tabStrip, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Drops any custom colorizer, and the colours repeat by position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Set the listener for page changes of the ViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Sets the associated view pager and builds the tabs from its adapter's page titles.
     */
    public void setViewPager(ViewPager viewPager) {
        // The old tabs are removed even when the pager is null, which leaves the strip empty.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // This takes the pager's own listener slot, so any listener the caller wants must go
            // through setOnPageChangeListener.
            viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
            populateTabStrip();
        }
    }

    /**
     * Set the listener notified when the selected tab changes.
     */
    public void setOnTabChangeListeners(TabChangeListener listener) {
        tabChangeListener = listener;
    }

    /**
     * Create a default view to be used for tabs. This is called if a custom tab layout is not set.
     */
    protected TextViewRRegular createDefaultTabView(Context context) {
        // The default tab has centred, all-caps, 12sp black text, the theme's
        // selectableItemBackground for touch feedback, and 40dp side and 15dp vertical padding
        // (80px and 30px at density 2). Its LinearLayout params are what the distributeEvenly
        // branch edits.
        TextViewRRegular textView = new TextViewRRegular(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Setup ripple backgound
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);
        textView.setTextColor(getResources().getColor(R.color.black));

        int padding = (int) (40 * getResources().getDisplayMetrics().density);
        int paddingVertical = (int) (15 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, paddingVertical, padding, paddingVertical);

        return textView;
    }

    /**
     * Sets up the tabs with the provided titles
     */
    public void setupWithTabs(ArrayList<String> titles) {
        // Rebuilds the tabs from the list without a pager. Clicks go through TabClickListener,
        // which selects the tab and tells the tab change listener but moves no page.
        tabStrip.removeAllViews();

        TabClickListener tabClickListener = new TabClickListener(this);

        for (int i = 0; i < titles.size(); i++) {
            TextViewRRegular textViewRRegular = null;
            View tabView = null;

            // A custom layout is inflated against the strip without attaching, so it gets
            // LinearLayout params that the distributeEvenly branch can change. Its title view is
            // found by tabTitleId.
            if (tabLayoutResId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip, false);
                textViewRRegular = (TextViewRRegular) tabView.findViewById(tabTitleId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            if (textViewRRegular == null && TextView.class.isInstance(tabView)) {
                textViewRRegular = (TextViewRRegular) tabView;
            }
            // Zero width with weight 1 splits the strip's width equally, so four tabs in a 1000px
            // strip get 250px each.
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            textViewRRegular.setText(titles.get(i));
            tabView.setOnClickListener(tabClickListener);
            String desc = tabContentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            tabStrip.addView(tabView);
            // The first tab starts selected and bold, because there is no pager position to pick
            // another.
            if (i == 0) {
                tabView.setSelected(true);
                textViewRRegular.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
    }

    /**
     * Create Tab Titles and add to the TabIndicator
     */
    private void populateTabStrip() {
        // The adapter must already be set on the pager. One tab is made per page.
        final PagerAdapter adapter = this.viewPager.getAdapter();
        AdapterTabClickListener adapterTabClickListener = new AdapterTabClickListener(this);

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextViewRRegular textViewRRegular = null;

            if (this.tabLayoutResId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(this.tabLayoutResId, this.tabStrip, false);
                textViewRRegular = (TextViewRRegular) tabView.findViewById(this.tabTitleId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            if (textViewRRegular == null && TextViewRRegular.class.isInstance(tabView)) {
                textViewRRegular = (TextViewRRegular) tabView;
            }
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            textViewRRegular.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(adapterTabClickListener);
            String desc = tabContentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            tabStrip.addView(tabView);
            // The tab that matches the pager's current page starts selected and bold.
            if (i == this.viewPager.getCurrentItem()) {
                tabView.setSelected(true);
                textViewRRegular.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
    }

    /**
     * Set the position of the tab title when the tab is changed
     */
    final void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // The target is the tab's left edge plus the in-progress offset, minus titleOffset
            // except for the first tab at rest. With left 300, offset 50 and titleOffset 48 the
            // target is 302; tab 0 with offset 0 scrolls to its own left edge.
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= titleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Gives the indicator colour of each tab.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Told when the selected tab changes.
     */
    public interface TabChangeListener {
        void onTabChanged(int position);
    }

    /**
     * Holds the tabs and draws the selected tab's indicator under it, sliding with the pager.
     */
    static class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        /**
         * A 3dp bar (6px at density 2) drawn along the strip's bottom edge.
         */
        private final int indicatorThickness;
        private TabColorizer customTabColorizer;
        /**
         * The single default colour, used until colours or a colorizer are set.
         */
        private int[] indicatorColors = {0xFF33B5E5};
        private int selectedPosition;
        /**
         * The fraction, from 0 to 1, of the way from selectedPosition's tab to the next one;
         * onDraw blends the two tabs' edges by it.
         */
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout, as a ViewGroup, skips onDraw by default; this turns drawing on so
            // the indicator appears.
            setWillNotDraw(false);
            indicatorThickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void setCustomTabColorizer(TabColorizer customTabColorizer) {
            this.customTabColorizer = customTabColorizer;
            invalidate();
        }

        void setSelectedIndicatorColors(int... colors) {
            customTabColorizer = null;
            indicatorColors = colors;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        /**
         * A custom colorizer takes precedence; otherwise the colours cycle by position, so with
         * two colours position 3 gets the second.
         */
        private int colorAt(int position) {
            return customTabColorizer != null ? customTabColorizer.getIndicatorColor(position)
                    : indicatorColors[position % indicatorColors.length];
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int childCount = getChildCount();
            if (childCount == 0) {
                return;
            }
            View selected = getChildAt(selectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            // While the offset is above zero and a next tab exists, both edges are blended
            // linearly. With offset 0.25, the current tab at 0 to 200 and the next at 200 to 400,
            // the bar spans 50 to 250.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                View next = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            // The colour follows the starting tab only and is not blended during a swipe.
            indicatorPaint.setColor(colorAt(selectedPosition));
            canvas.drawRect(left, getHeight() - indicatorThickness, right, getHeight(), indicatorPaint);
        }
    }

    /** Marks the tab at the position selected and bold, the others not. */
    final void selectTab(int position) {
        // Only TextView tabs get the bold typeface; other tab views just change their selected
        // state.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            if (tab instanceof TextView) {
                ((TextView) tab).setTypeface(i == position ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
        }
    }

    /**
     * Keeps the strip and the tabs in step with the pager, and passes each call on to the listener
     * set through setOnPageChangeListener.
     */
    static class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        private final SlidingTabLayout layout;
        /**
         * The last scroll state the pager reported, checked by onPageSelected.
         */
        private int scrollState;

        TabPageChangeListener(SlidingTabLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = layout.tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            layout.tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = layout.tabStrip.getChildAt(position);
            // Adds the swiped fraction of the tab's width to the scroll target, so an offset of
            // 0.5 on a 200px tab adds 100px and the row scrolls in step with the swipe.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            layout.scrollToTab(position, extraOffset);
            if (layout.pageChangeListener != null) {
                layout.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (layout.pageChangeListener != null) {
                layout.pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only an idle pager moves the indicator and scrolls from here; during a drag or
            // settle, onPageScrolled already does both.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                layout.tabStrip.onViewPagerPageChanged(position, 0f);
                layout.scrollToTab(position, 0);
            }
            // The bold state, the tab change listener and the page change listener are updated for
            // every selection, in that order.
            layout.selectTab(position);
            if (layout.tabChangeListener != null) {
                layout.tabChangeListener.onTabChanged(position);
            }
            if (layout.pageChangeListener != null) {
                layout.pageChangeListener.onPageSelected(position);
            }
        }
    }

    /** A tap on a tab built by setupWithTabs selects it and tells the tab change listener. */
    static class TabClickListener implements OnClickListener {
        private final SlidingTabLayout layout;

        TabClickListener(SlidingTabLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            // The tab's child index is its position. The indicator jumps there without scrolling
            // the row.
            int position = layout.tabStrip.indexOfChild(v);
            layout.selectTab(position);
            layout.tabStrip.onViewPagerPageChanged(position, 0f);
            if (layout.tabChangeListener != null) {
                layout.tabChangeListener.onTabChanged(position);
            }
        }
    }

    /** A tap on a tab built from the pager shows the tab's page. */
    static class AdapterTabClickListener implements OnClickListener {
        private final SlidingTabLayout layout;

        AdapterTabClickListener(SlidingTabLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onClick(View v) {
            // The pager's page change flows back through TabPageChangeListener to update the tabs.
            // A view that is no longer in the strip gives -1 and is ignored.
            int position = layout.tabStrip.indexOfChild(v);
            if (position >= 0) {
                layout.viewPager.setCurrentItem(position);
            }
        }
    }
}
