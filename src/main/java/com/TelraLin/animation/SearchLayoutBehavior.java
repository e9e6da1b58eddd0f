/*
 * Animates a search layout and a cart layout from the app bar's movement. When the app bar view
 * changes, the code measures the search container's offset from the toolbar's bottom edge. Each
 * new pixel of travel shifts the cart count layout's right padding and rescales the search layout,
 * and both results are clamped. Nested vertical scrolls are accepted so that onNestedPreScroll can
 * record the scroll direction in scrollDirection, and that direction decides whether
 * updateCartLayout grows or shrinks the layouts. The first dependency change fixes the padding
 * ratio and the scale step from the starting offset, using the context stored by the two-argument
 * constructor; the remaining callbacks cast the child to ImageView and defer to the base behavior.
 */
package com.TelraLin.animation;

import android.content.Context;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.TelraLin.R;

public class SearchLayoutBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Largest right padding, in pixels, for the cart layout; it is static, so each instance's
     * first dependency change rewrites it for all instances.
     */
    private static int maxCartPadding;
    RelativeLayout searchLayout;
    Toolbar toolbar;
    RelativeLayout cartCountLayout;
    /**
     * Stays 0 until the first nested pre-scroll, then holds 1 for positive dy and -1 for negative
     * dy.
     */
    int scrollDirection;
    /**
     * Set by the first updateCartLayout call so the ratio, the step and the gaps are computed only
     * once per instance.
     */
    boolean initialized = false;
    Context context;
    /**
     * The bottomY recorded at the last grow step or reset; only travel past this value is applied.
     */
    int  bottomGap;
    /**
     * The topY recorded at the last shrink step; it starts at -bottomY.
     */
    int topGap;
    /**
     * Padding pixels per pixel of offset change, equal to maxCartPadding divided by the starting
     * bottomY.
     */
    private float cartPaddingRatio;
    /**
     * Scale change per pixel of offset, so travel equal to the starting bottomY spans a full
     * change of 1 in scale.
     */
    private float scaleStep;
    LinearLayout searchContainer;

    public SearchLayoutBehavior() {

    }

    /**
     * Stores the context that updateCartLayout later uses to read the cart padding dimension.
     */
    public SearchLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    // The callbacks below cast the child to ImageView and forward to the typed handlers.
    @Override
    public WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout parent, View child, WindowInsetsCompat insets) {
        return onApplyWindowInsetsCompat(parent, (ImageView) child, insets);
    }

    @Override
    public void onRestoreInstanceState(CoordinatorLayout parent, View child, Parcelable state) {
        onRestoreState(parent, (ImageView) child, state);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout parent, View child, View target) {
        onStopNestedScrollCompat(parent, (ImageView) child, target);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout parent, View child, View target, int dxConsumed, int dyConsumed,
                  int dxUnconsumed, int dyUnconsumed) {
        onNestedScrollProgress(parent, (ImageView) child, target, dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout parent, View child, View target, int dx, int dy, int[] consumed) {
        // Only records the direction; consumed is left untouched, so the scrolling view still
        // receives the whole distance.
        updateScrollDirection(parent, (ImageView) child, target, dx, dy, consumed);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        return onLayoutChildCompat(parent, (ImageView) child, layoutDirection);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed,
                     int parentHeightMeasureSpec, int heightUsed) {
        return onMeasureChildCompat(parent, (ImageView) child, parentWidthMeasureSpec, widthUsed,
                parentHeightMeasureSpec, heightUsed);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        return interceptTouchEvent(parent, (ImageView) child, event);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout parent, View child, View directTargetChild, float velocityX,
                     float velocityY) {
        return onNestedPreFlingCompat(parent, (ImageView) child, directTargetChild, velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout parent, View child, View target, float velocityX,
                     float velocityY, boolean consumed) {
        return onNestedFlingCompat(parent, (ImageView) child, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTargetChild, View target,
                     int nestedScrollAxes) {
        return acceptsVerticalScroll(parent, (ImageView) child, directTargetChild, target,
                nestedScrollAxes);
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, View child) {
        return onSaveState(parent, (ImageView) child);
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout parent, View child, View directTargetChild, View target,
                  int nestedScrollAxes) {
        onNestedScrollAcceptedCompat(parent, (ImageView) child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        return handleTouchEvent(parent, (ImageView) child, event);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return isAppBarDependency(parent, (ImageView) child, dependency);
    }

    @Override
    public int getScrimColor(CoordinatorLayout parent, View child) {
        return getScrimColorCompat(parent, (ImageView) child);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return updateCartLayout(parent, (ImageView) child, dependency);
    }

    @Override
    public float getScrimOpacity(CoordinatorLayout parent, View child) {
        return getScrimOpacityCompat(parent, (ImageView) child);
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        // The cast selects the ImageView overload below, which calls super; with a View argument,
        // this call would resolve back to this same method.
        onDependentViewRemoved(parent, (ImageView) child, dependency);
    }

    @Override
    public boolean blocksInteractionBelow(CoordinatorLayout parent, View child) {
        return blocksInteractionBelowCompat(parent, (ImageView) child);
    }

    /**
     * Only the view with id ab_app_bar counts as a dependency, so onDependentViewChanged runs when
     * that view moves or resizes.
     */
    public boolean isAppBarDependency(CoordinatorLayout parent, ImageView child, View dependency) {
        return dependency.getId() == R.id.ab_app_bar;
    }

    public boolean updateCartLayout(CoordinatorLayout parent, ImageView child, View dependency) {
        // The views are looked up inside the dependency on every call and the fields are
        // overwritten, so animateCart always works on the current searchLayout.
        cartCountLayout = (RelativeLayout) dependency.findViewById(R.id.rl_parent_cart_count);
        searchLayout = (RelativeLayout) dependency.findViewById(R.id.rl_search);
        toolbar = (Toolbar) dependency.findViewById(R.id.toolbar);
        searchContainer = (LinearLayout) dependency.findViewById(R.id.ll_search_layout);
        // bottomY is how far the container's bottom sits below the toolbar's bottom; topY is the
        // same distance for the container's top, and it is negative while that top is above the
        // toolbar's bottom.
        int bottomY = (searchContainer.getBottom() - toolbar.getBottom());
        int topY = (searchContainer.getTop() - toolbar.getBottom());

        if (!initialized) {
            maxCartPadding = context.getResources().getDimensionPixelSize(R.dimen
                    .cart_animation_move_left);
            // Example: a 60 px dimension and a starting bottomY of 120 give a ratio of 0.5 and a
            // step of 1/120.
            cartPaddingRatio = (float) maxCartPadding / (float) (bottomY);
            scaleStep = 1 / (float)bottomY;
            bottomGap = bottomY;
            topGap = -bottomY;
            initialized = true;
        }

        // Grow case: dy was positive and the container bottom has risen or held since bottomGap.
        // Example: with bottomGap 120 and bottomY 100, delta is 20, so the padding rises by 10 px
        // and the scale rises by 20/120, using the numbers above.
        if (scrollDirection == 1 && bottomGap >= bottomY) {
            animateCart(cartCountLayout, bottomGap - bottomY, true);
            // Recording the new offset stops the next call from applying travel that has already
            // been used.
            bottomGap = bottomY;

        } else if (scrollDirection == -1 && topGap <= topY) {
            // Shrink case: dy was negative and topY is at or above topGap, so the rise since
            // topGap is removed from the padding and the scale. Example: topGap -20 and topY -5
            // give a delta of 15.
            animateCart(cartCountLayout, topY - topGap, false);
          topGap = topY;

        }
        // When the container's top meets the toolbar's bottom, both gaps return to their starting
        // form around the current bottomY.
        if(topY == 0) {
            bottomGap = bottomY;
            topGap = -bottomY;
        }
        // Reports a change to CoordinatorLayout on every call.
        return true;
    }

    /**
     * Adds or subtracts delta times cartPaddingRatio from the cart layout's current right padding,
     * keeping it between 0 and maxCartPadding. It also changes the search layout's scale by delta
     * times scaleStep, keeping it between 0 and 1. The left, top and bottom padding are set to 0
     * each time.
     */
    private void animateCart(View cartLayout, float delta, boolean increase) {

        int paddingRight = cartLayout.getPaddingRight();
        float scaleX = searchLayout.getScaleX();
        float scaleY = searchLayout.getScaleY();
        if(increase){
            // The product is truncated at each step: with a ratio of 0.5, a delta of 1 adds 0 px.
            paddingRight += (int) (cartPaddingRatio*delta);
            if(paddingRight >= maxCartPadding){
                cartLayout.setPadding(0, 0, maxCartPadding, 0);
            }else {
                cartLayout.setPadding(0, 0, paddingRight, 0);
            }

            scaleX = scaleX +(scaleStep*delta);
            scaleY = scaleY +(scaleStep*delta);
            // Example: a scale of 0.9 plus 20/120 is about 1.07, which is clamped to 1.
            if(Float.compare(scaleX, 1f) >= 0){
                searchLayout.setScaleX(1);
            } else {
                searchLayout.setScaleX(scaleX);
            }
            if(Float.compare(scaleY, 1f) >= 0){
                searchLayout.setScaleY(1);
            } else {
                searchLayout.setScaleY(scaleY);
            }

        }else{
            paddingRight -= (int) (cartPaddingRatio*delta);
            if(paddingRight <= 0){
                cartLayout.setPadding(0, 0, 0, 0);
            }else {
                cartLayout.setPadding(0, 0, paddingRight, 0);
            }

            scaleX = scaleX -(scaleStep*delta);
            scaleY = scaleY -(scaleStep*delta);
            // Negative results are clamped to 0, and a scale of 0 draws the search layout with no
            // size.
            if(Float.compare(scaleX, 0f) == -1){
                searchLayout.setScaleX(0);
            }else{
                searchLayout.setScaleX(scaleX);
            }

            if(Float.compare(scaleY, 0f) == -1){
                searchLayout.setScaleY(0);
            }else{
                searchLayout.setScaleY(scaleY);
            }
        }

    }

    public int getScrimColorCompat(CoordinatorLayout parent, ImageView child) {
        return super.getScrimColor(parent, child);
    }

    public void updateScrollDirection(CoordinatorLayout parent, ImageView child, View target,
                                      int dx, int dy, int[] consumed) {

        // A dy of 0 leaves the last direction in place, so the direction carries over between
        // scrolls.
        if (dy > 0 && scrollDirection != 1) {
            scrollDirection = 1;

        } else if (dy < 0 && scrollDirection != -1) {
            scrollDirection = -1;

        }
    }

    public boolean interceptTouchEvent(CoordinatorLayout parent, ImageView child, MotionEvent event) {
        return super.onInterceptTouchEvent(parent, child, event);
    }

    public boolean handleTouchEvent(CoordinatorLayout parent, ImageView child, MotionEvent event) {
        return super.onTouchEvent(parent, child, event);
    }

    public float getScrimOpacityCompat(CoordinatorLayout parent, ImageView child) {
        return super.getScrimOpacity(parent, child);
    }

    public boolean blocksInteractionBelowCompat(CoordinatorLayout parent, ImageView child) {
        return super.blocksInteractionBelow(parent, child);
    }

    public void onDependentViewRemoved(CoordinatorLayout parent, ImageView child, View dependency) {
        super.onDependentViewRemoved(parent, child, dependency);
    }

    public boolean onMeasureChildCompat(CoordinatorLayout coordinatorLayout, ImageView child, int
            parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        return super.onMeasureChild(coordinatorLayout, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec,
                heightUsed);
    }

    /**
     * Returning true is what makes CoordinatorLayout deliver onNestedPreScroll, which sets
     * scrollDirection.
     */
    public boolean acceptsVerticalScroll(CoordinatorLayout parent, ImageView child, View
            directTargetChild, View target, int nestedScrollAxes) {
        // Horizontal-only scrolls are declined.
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    public boolean onLayoutChildCompat(CoordinatorLayout parent, ImageView child, int layoutDirection) {
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    public void onNestedScrollProgress(CoordinatorLayout coordinatorLayout, ImageView
            child, View target, int dxConsumed, int dyConsumed,
                                       int dxUnconsumed, int dyUnconsumed) {

    }

    public void onNestedScrollAcceptedCompat(CoordinatorLayout parent, ImageView child, View directTargetChild,
                                   View target, int nestedScrollAxes) {
        super.onNestedScrollAccepted(parent, child, directTargetChild, target, nestedScrollAxes);
    }

    public void onStopNestedScrollCompat(CoordinatorLayout parent, ImageView child, View target) {
        super.onStopNestedScroll(parent, child, target);
    }

    public boolean onNestedFlingCompat(CoordinatorLayout parent, ImageView child, View target,
                                       float velocityX, float velocityY, boolean consumed) {

        return super.onNestedFling(parent, child, target, velocityX, velocityY, consumed);
    }

    public boolean onNestedPreFlingCompat(CoordinatorLayout parent, ImageView child,
                                          View directTargetChild, float velocityX, float velocityY) {

        return super.onNestedPreFling(parent, child, directTargetChild, velocityX, velocityY);
    }

    public WindowInsetsCompat onApplyWindowInsetsCompat(CoordinatorLayout parent, ImageView child, WindowInsetsCompat
            insets) {
        return super.onApplyWindowInsets(parent, child, insets);
    }

    public void onRestoreState(CoordinatorLayout parent, ImageView child, Parcelable state) {
        super.onRestoreInstanceState(parent, child, state);
    }

    /**
     * Only the base state is saved; scrollDirection, the gaps and initialized are not written into
     * it.
     */
    public Parcelable onSaveState(CoordinatorLayout parent, ImageView child) {
        return super.onSaveInstanceState(parent, child);
    }
}
