/*
 * Base view for ad containers: a frame layout that holds an optional listener and gives subclasses
 * null-guarded ways to report taps and failures. Pause and resume do nothing here, and destroy
 * drops the listener, so any notification sent after it is ignored.
 */
package com.lanraren.advertising.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lanraren.advertising.data.FATAdDefinition;

public abstract class FATAdContainer extends FrameLayout {

    public FATAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stays null with the attribute-set constructor, so notifications go nowhere unless a subclass
     * sets it.
     */
    protected AdContainerListener listener;

    public FATAdContainer(Context context, AdContainerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        listener = null;
    }

    protected void notifyAdFailed() {
        if (listener != null)
            listener.onAdFailed();
    }

    protected void notifyAdTapped(FATAdDefinition tappedAdDefinition) {
        if (listener != null)
            listener.onAdTapped(tappedAdDefinition);
    }
}
