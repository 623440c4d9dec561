/*
 * A read-only text field whose taps go to one of two callbacks depending on where the finger
 * lands. onTouchEvent records, on press and on release, whether the touch lies over the right-hand
 * clear icon; the base class turns the release into a click, and the click listener set in init
 * reads that flag to call onClear or onSearchClicked. The clear icon sits in the right slot only
 * while there is text, so with empty text every tap goes to onSearchClicked. The field never
 * empties itself; that is left to the listener.
 */
package com.lanraren.android.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A text field that is not edited in place: a search icon on the left, and on the right a clear
 * icon while there is text. A tap on the clear icon tells the listener onClear; a tap anywhere
 * else tells it onSearchClicked.
 */
public class ClearableTextViewWithSearch extends TextView {

    public interface OnClearListener {
        void onClear(ClearableTextViewWithSearch source);

        void onSearchClicked(ClearableTextViewWithSearch source);
    }

    private OnClearListener onClearListener;
    private Drawable searchIcon;
    private Drawable clearIcon;
    /**
     * Written on press and again on release, so the release position decides; read when the click
     * is dispatched.
     */
    private boolean lastTouchOnClear;

    public ClearableTextViewWithSearch(Context context) {
        super(context);
        init();
    }

    public ClearableTextViewWithSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableTextViewWithSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        searchIcon = loadIcon(DrawableIds.Drawables.ic_search_grey600_18dp);
        clearIcon = loadIcon(DrawableIds.Drawables.ic_cancel_grey600_18dp);
        // Made clickable so that the base class produces clicks for the listener below.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing beyond the base class's own handling.
                if (onClearListener == null) return;
                if (lastTouchOnClear) onClearListener.onClear(ClearableTextViewWithSearch.this);
                else onClearListener.onSearchClicked(ClearableTextViewWithSearch.this);
            }
        });
        updateIcons();
    }

    private Drawable loadIcon(int id) {
        try {
            Drawable icon = ContextCompat.getDrawable(getContext(), id);
            // setCompoundDrawables draws with the bounds set here, and onTouchEvent sizes the hit
            // area from them.
            if (icon != null) icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            return icon;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A null listener unregisters. */
    public void setOnClearListener(OnClearListener listener) {
        onClearListener = listener;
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
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            Drawable right = getCompoundDrawables()[2];
            // Example: width 400, right padding 16, icon 36 wide, so x at 348 or beyond counts as
            // the clear icon.
            lastTouchOnClear = right != null
                    && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width();
        }
        // Unlike the editable field this always passes the event on, because the click that the
        // listener hears comes from the base class's handling.
        return super.onTouchEvent(event);
    }
}
