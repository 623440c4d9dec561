/*
 * Draws a TextView on a rounded bubble background with a white triangular arrow on the top or
 * bottom edge. The constructors set a fixed background, text size and colour, and read the arrow's
 * side and its left or right offset from XML. On each draw, onDraw picks the arrow's base
 * position, drawArrow builds or reuses the triangle path, and then the text is drawn on top.
 */
package com.lanraren.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanraren.app.R;

/**
 * Custom text view that displays text over a bubble default drawable with an arrow on either the top or bottom edge, with defined X offset
 * 
 */
public class TextBubbleWithArrowView extends TextView {

	// Dimensions of the arrow in pixels
	private int			arrowWidth;
	private int			arrowHeight;

	private Paint		bubblePaint;
	private int			arrowSide;
	private int			arrowLeftOffset;
	private int			arrowRightOffset;

	/**
	 * Starting at Integer.MAX_VALUE makes the first drawArrow call see a new position and build
	 * the path.
	 */
	private int			lastArrowX	= Integer.MAX_VALUE;
	private int			lastArrowY	= Integer.MAX_VALUE;
	private Path		arrowPath;
	private Point		startPoint;
	private Point		tipPoint;
	private Point		endPoint;

	public TextBubbleWithArrowView(Context context) {
		this(context, null);
	}

	public TextBubbleWithArrowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextBubbleWithArrowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setBackgroundResource(R.drawable.onboarding_rounded_bubble_background);
		setTextSize(14);
		setTextColor(0xFF000000);

		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextBubbleWithArrowView, 0, 0);

		try {
			// A value of 0 puts the arrow on the top edge pointing up; any other value puts it on
			// the bottom edge pointing down.
			arrowSide = ta.getInteger(R.styleable.TextBubbleWithArrowView_arrowSide, 0);
			// A value of -1 means the offset is not set; if both offsets are set, onDraw uses the
			// left one.
			arrowLeftOffset = ta.getDimensionPixelSize(R.styleable.TextBubbleWithArrowView_arrowLeftOffset, -1);
			arrowRightOffset = ta.getDimensionPixelSize(R.styleable.TextBubbleWithArrowView_arrowRightOffset, -1);
		} finally {
			ta.recycle();
		}
		// The arrow is 18dp converted to pixels; for example, at density 2 it is 36px wide and
		// 36px high.
		arrowWidth = (int) (18 * getResources().getDisplayMetrics().density);
		arrowHeight = (int) (18 * getResources().getDisplayMetrics().density);

		bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bubblePaint.setColor(0xFFFFFFFF);
		bubblePaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before API 28 the clip is grown by arrowHeight above and below so the arrow can be drawn
		// outside the view's bounds; REPLACE drops the parent's clip and is rejected on newer levels.
		Rect clip = canvas.getClipBounds();
		clip.inset(0, -arrowHeight);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			canvas.clipRect(clip, Region.Op.REPLACE);
		}

		int x = 0;
		// The arrow's base lies on the top edge (y = 0) or the bottom edge (y = height), and its
		// tip extends outside the view, which is why the clip is enlarged above.
		int y = arrowSide == 0 ? 0 : getHeight();

		// For example, with a width of 200, a right offset of 10 and an arrowWidth of 36, x = 200
		// - (10 + 36) = 154, so the arrow ends 10px from the right edge; with neither offset set,
		// x stays 0.
		if (arrowLeftOffset > -1)
			x = arrowLeftOffset;
		else if (arrowRightOffset > -1) x = getWidth() - (arrowRightOffset + arrowWidth);

		drawArrow(x, y, arrowWidth, arrowHeight, arrowSide != 0, bubblePaint, canvas);

		// The arrow is drawn before the text, so the text appears on top of it.
		super.onDraw(canvas);
	}

	private void drawArrow(int x, int y, int width, int height, boolean pointingDown, Paint paint, Canvas c) {
		// The cached path depends only on the base position, because the arrow's size comes from
		// fields that are fixed after construction.
		if (x != lastArrowX || y != lastArrowY) {
			lastArrowX = x;
			lastArrowY = y;

			int midpointX = x + width / 2;
			// The tip is the midpoint of the base moved by the arrow's height, down from the
			// bottom edge or up from the top edge.
			int midpointY = pointingDown ? y + height : y - height;

			startPoint = new Point(x, y);
			tipPoint = new Point(midpointX, midpointY);
			endPoint = new Point(x + width, y);

			arrowPath = new Path();
			arrowPath.setFillType(Path.FillType.EVEN_ODD);

			arrowPath.moveTo(startPoint.x, startPoint.y);
			arrowPath.lineTo(tipPoint.x, tipPoint.y);
			arrowPath.lineTo(endPoint.x, endPoint.y);
			arrowPath.close();
		}

		c.drawPath(arrowPath, paint);
	}
}
