package com.lanraren.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Scales wrapping ImageView to display Drawable so that width is full width of parent, height is scaled to keep aspect ratio
 * 
 */
public class AspectRatioImageView extends ImageView {

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// With no drawable, or one whose intrinsic width is not positive, the usual ImageView
		// measurement applies unchanged.
		Drawable d = getDrawable();

		if (d != null) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			if (d.getIntrinsicWidth() > 0) {
				// Height keeps the drawable's aspect ratio at the given width, e.g. a 200x100
				// drawable at width 600 gives height 300.
				int height = d.getIntrinsicHeight() * width / d.getIntrinsicWidth();
				setMeasuredDimension(width, height);
				return;
			}
		}
		// This runs only when setMeasuredDimension was not called above, so the measured size
		// the parent sees is whatever super.onMeasure sets here.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
