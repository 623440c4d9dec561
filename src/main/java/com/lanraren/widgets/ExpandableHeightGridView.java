package com.lanraren.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * GridView that expands to display full adapter contents
 */
public class ExpandableHeightGridView extends GridView {

	/**
	 * When false, the grid measures like a plain GridView.
	 */
	boolean	expanded	= false;

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Measures with a height limit of its own rather than the parent's, so every row counts toward
	 * the height.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// HACK! TAKE THAT ANDROID!
		if (isExpanded()) {
			// Calculate entire height by providing a very large height hint.
			// The two high bits hold the mode, so this is the largest size a measure spec can carry.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			int heightSpec = expandSpec;
			super.onMeasure(widthMeasureSpec, heightSpec);

			// Writing the measured height into the layout params fixes the height the parent uses
			// in later passes.
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

}
