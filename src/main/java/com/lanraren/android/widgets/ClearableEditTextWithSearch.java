/*
 * An editable field that keeps its compound icons in step with its text. Each constructor loads
 * both icons and draws them, every text change redraws them, and a finger lifted over the
 * right-hand icon empties the field. The clear icon is hit-tested through the right compound
 * drawable slot, so it counts only while updateIcons has put it there, which is while the text is
 * not empty.
 */
package com.lanraren.android.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A search field with a search icon on the left and, while there is text, a clear icon on the
 * right that empties it. Text watchers hear the clearing like any other edit.
 */
public class ClearableEditTextWithSearch extends EditText {
    private Drawable searchIcon;
    private Drawable clearIcon;

    public ClearableEditTextWithSearch(Context context) {
        super(context);
        init();
    }

    public ClearableEditTextWithSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditTextWithSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // An icon that fails to load stays null; updateIcons then leaves that slot empty and
        // onTouchEvent finds nothing to test.
        searchIcon = loadIcon(DrawableIds.Drawables.ic_search_grey600_18dp);
        clearIcon = loadIcon(DrawableIds.Drawables.ic_cancel_grey600_18dp);
        updateIcons();
    }

    private Drawable loadIcon(int id) {
        try {
            Drawable icon = ContextCompat.getDrawable(getContext(), id);
            // setCompoundDrawables draws with the bounds set here, and onTouchEvent sizes the hit
            // area from the same bounds.
            if (icon != null) icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            return icon;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateIcons();
    }

    private void updateIcons() {
        boolean showClear = getText() != null && getText().length() > 0;
        setCompoundDrawables(searchIcon, null, showClear ? clearIcon : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        // Example: width 600, right padding 20, icon 48 wide, so a release at x 532 or more
        // clears, with the padding strip counted as part of the target.
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            // setText reaches text watchers and onTextChanged like any edit, and the empty text
            // then removes the clear icon.
            setText("");
            // The release is consumed here so the base view does not also handle it.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
