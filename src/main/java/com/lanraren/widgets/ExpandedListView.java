/*
 * Grows the list to show every row instead of scrolling: whenever the item count has changed since
 * the last draw, it resizes its own layout height before drawing.
 */
package com.lanraren.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView that expands to list all items rather than scrolling
 * 
 */
public class ExpandedListView extends ListView {

	private int					lastItemCount	= 0;
	private ViewGroup.LayoutParams	layoutParams;

	public ExpandedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getCount() != lastItemCount) {
			lastItemCount = getCount();
			layoutParams = getLayoutParams();
			// The height is rows times the first child's height plus one divider, minus the
			// divider under the last row; for example 3 rows of 40px with 2px dividers give 3 *
			// (40 + 2) - 2 = 124px.
			if (lastItemCount > 0 && getCount() > 0)
				layoutParams.height = getCount() * (getChildAt(0).getHeight() + getDividerHeight()) - getDividerHeight();
			else
				layoutParams.height = 0;
			setLayoutParams(layoutParams);
		}
		super.onDraw(canvas);
	}
}
