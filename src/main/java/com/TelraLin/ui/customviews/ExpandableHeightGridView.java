package com.TelraLin.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that, when expanded, takes the full height of its rows, so that it can sit inside a
 * ScrollView.
 */
public class ExpandableHeightGridView extends GridView {

    private boolean expanded;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
