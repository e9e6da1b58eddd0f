package com.TelraLin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fills its width and takes the height that keeps the image's aspect ratio.
 */
public class ResizableImageView extends ImageView {

	public ResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
