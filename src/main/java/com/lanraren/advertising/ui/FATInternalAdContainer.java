/*
 * Shows an in-house ad whose height is picked from the screen size. The full constructor stores
 * the definition and user info, then builds the house ad view at a fixed pixel height, subscribes
 * itself for taps and starts the view's lifecycle. Later pause, resume and destroy calls go to
 * that view, and a tap reaches the listener with the stored definition.
 */
package com.lanraren.advertising.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanraren.advertising.data.FATAdRequestUserInfo;
import com.lanraren.advertising.data.FATInternalAdDefinition;
import com.lanraren.advertising.house.FATHouseAdDefinition;
import com.lanraren.advertising.house.FATHouseAdView;
import com.lanraren.advertising.house.FATHouseAdViewListener;
import com.lanraren.android.util.common.ColorParser;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.android.util.display.ScreenSize;
import com.lanraren.android.util.display.UnitConverter;

public class FATInternalAdContainer extends FATAdContainer implements FATHouseAdViewListener {
    /**
     * Both limits are compared against the shorter screen side.
     */
    final float smallScreenLimit = 350;
    final float mediumScreenLimit = 500;

    FATInternalAdDefinition adDefinition = null;
    FATAdRequestUserInfo userInfo = null;
    FATHouseAdView houseAdView = null;

    /**
     * Builds no house ad view, so lifecycle calls do nothing and no tap is reported.
     */
    public FATInternalAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FATInternalAdContainer(Context context, FATAdRequestUserInfo userInfo, AdContainerListener listener, FATInternalAdDefinition adDefinition) {
        super(context, listener);
        this.adDefinition = adDefinition;
        this.userInfo = userInfo;

        setUp();
    }

    void setUp() {
        // The container spans the parent's width and wraps its height, which follows the house ad
        // view's fixed height.
        this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FATHouseAdDefinition def = adDefinition.houseAdDefinition;
        FrameLayout.LayoutParams layoutParams = createLayoutParams();
        houseAdView = new FATHouseAdView(getContext(), def, layoutParams);
        houseAdView.subscriber = this;
        this.addView(houseAdView);
        houseAdView.onCreate();
    }

    @Override
    public void pause() {
        if (houseAdView != null)
            houseAdView.onPause();
    }

    @Override
    public void resume() {
        if (houseAdView != null)
            houseAdView.onResume();
    }

    @Override
    public void destroy() {
        if (houseAdView != null)
            houseAdView.onDestroy();

        adDefinition = null;
        userInfo = null;

        super.destroy();
    }

    FrameLayout.LayoutParams createLayoutParams() {
        int adHeightDp = getAdHeight();

        // Converts the dp height to pixels for the display density, dropping the fraction.
        int adHeightPixels = (int) UnitConverter.dpToPx(getContext(), adHeightDp);

        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeightPixels);
    }

    int getAdHeight() {
        ScreenSize screenSize = ColorParser.getScreenSize(getContext());

        if (DebugFlags.enabled)
            Log.i("FATAdvertising", "Display dimensions (DIP):" + String.valueOf(screenSize.getWidth()) + " x " + String.valueOf(screenSize.getHeight()));

        return heightForScreen(screenSize);
    }

    int heightForScreen(ScreenSize screenSize) {

        // Uses the shorter side so rotation gives the same height: 360x640 gives 360, not under
        // 350 but under 500, so 60; 320x480 gives 50; 768x1024 gives 90.
        float minSize = (float) Math.min(screenSize.getHeight(), screenSize.getWidth());

        if (minSize < smallScreenLimit)
            return 50;

        if (minSize < mediumScreenLimit)
            return 60;

        return 90;
    }

    @Override
    public void OnHouseAdWasTapped() {
        // Passes this container's own definition; after destroy it is null and the listener is
        // gone as well.
        notifyAdTapped(adDefinition);
    }
}
