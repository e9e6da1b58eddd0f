/*
 * Shows an adapter's items in a single row that scrolls sideways. setAdapter registers one shared
 * observer, so any data change or invalidation rebuilds every child through fillChildren and then
 * requests a layout. onMeasure gives each child its natural width, and onLayout places the
 * children end to end from x = 0. The two touch methods share lastX: onInterceptTouchEvent takes
 * over a drag that moves more than 10 px from the press, and onTouchEvent then scrolls by each
 * move's delta, kept between 0 and the width by which the content overflows the view.
 */
package com.example.askme;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right (the thumbnail strips of the listing detail): each item of the
 * adapter is a child, side by side at its own width, and a drag scrolls the strip sideways.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * Null until setAdapter is given an adapter. While it is null, fillChildren leaves the row
	 * empty.
	 */
	private ListAdapter adapter;
	/**
	 * X of the last event seen. Interception sets it on a press, and onTouchEvent updates it on
	 * every event, so each move scrolls by the change since the previous event, not since the
	 * press.
	 */
	private float lastX;
	/**
	 * The same instance is registered and unregistered, so replacing the adapter detaches this
	 * view from the old one.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Unregistering first stops the old adapter's changes from rebuilding this view after
			// the swap.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Runs for a null adapter too, so the old adapter's children are cleared.
		fillChildren();
	}

	private void fillChildren() {
		// Every rebuild starts from an empty row and passes a null convertView, so each change
		// creates a new view for every item.
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// With no params from the adapter, the child wraps its content in width and
					// matches the parent in height.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// Index -1 appends the child. The true flag skips a layout request per child, so
				// only the single requestLayout below runs.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// An UNSPECIFIED width lets the row grow wider than the view, which is what gives it
			// room to scroll. The height is capped at this view's height.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Children start at x = 0 and top 0, so padding is not applied. For widths 100 and 120 the
		// children span 0–100 and 100–220.
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
		}
		// Takes the gesture only on a move more than 10 px from the press x. Taps and small moves
		// stay with the children, so their clicks still work.
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - lastX) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// The children touch end to end from 0, so the last child's right edge is the full
			// content width.
			int contentWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
			int max = Math.max(0, contentWidth - getWidth());
			// Example: scrollX 50, lastX 200, x 170 gives 50 + 30 = 80. That value is then clamped
			// to 0..max, so dragging left reveals later items.
			int target = Math.min(max, Math.max(0, getScrollX() + (int) (lastX - event.getX())));
			scrollTo(target, 0);
		}
		lastX = event.getX();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public View getSelectedView() {
		// Selection is not supported: this returns null, and setSelection does nothing.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
