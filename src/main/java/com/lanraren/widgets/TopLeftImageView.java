package com.lanraren.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that uses matrix scale type. When the source image overflows the frame in either dimension it is scaled so it covers the frame; otherwise it is left unscaled. The top left is shown rather than centered.
 * 
 */

public class TopLeftImageView extends ImageView {

	/**
	 * Matrix scale type is needed so the matrix built in setFrame is used.
	 */
	public TopLeftImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyMatrixScaleType();
	}

	public TopLeftImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyMatrixScaleType();
	}

	private void applyMatrixScaleType() {
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Runs on every frame change, before super.setFrame; getDrawable() may be null here.
	 */
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		final float frameWidth = (r - l);
		final float frameHeight = (b - t);

		if (getDrawable() == null)
			return super.setFrame(l, t, r, b);

		final float intrinsicDrawableWidth = getDrawable().getIntrinsicWidth();
		final float intrinsicDrawableHeight = getDrawable().getIntrinsicHeight();

		final float sx = 1;
		final float sy = 1;

		float scale = 1;

		// An image larger than the frame in either dimension is scaled to cover the frame fully,
		// e.g. 400x200 in a 200x200 frame scales by 1.0; smaller images keep scale 1.
		if (intrinsicDrawableWidth > frameWidth || intrinsicDrawableHeight > frameHeight)
			scale = Math.max(frameWidth / intrinsicDrawableWidth, frameHeight / intrinsicDrawableHeight);

		float dx = 0;
		float dy = 0;

		final float scaledDrawableWidth = intrinsicDrawableWidth * scale;
		final float scaledDrawableHeight = intrinsicDrawableHeight * scale;

		Matrix matrix = getImageMatrix();
		// Scaling about (0,0) with no shift keeps the top-left corner of the image at the top-left
		// of the view.
		matrix.setScale(scale * sx, scale * sy, 0, 0);
		matrix.postTranslate((int) dx, (int) dy);

		setImageMatrix(matrix);

		return super.setFrame(l, t, r, b);
	}
}
