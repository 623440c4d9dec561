/*
 * Shows one AdMob banner inside this container, created lazily after the view tree's first global
 * layout. The full constructor stores the definition and user info, builds a main-looper handler
 * and registers a one-shot layout listener. That listener calls loadAd, which creates the AdView
 * sized from the screen, ties its visibility to load results, builds the request and posts a
 * delayed message whose handler makes the real load call. Pause and resume go to the AdView, and
 * destroy sets a flag that stops any load still pending.
 */
package com.lanraren.advertising.ui;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lanraren.advertising.data.AdMobAdRequestBuilder;
import com.lanraren.advertising.data.FATAdMobAdDefinition;
import com.lanraren.advertising.data.FATAdRequestUserInfo;
import com.lanraren.android.util.common.ColorParser;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.android.util.display.ScreenSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

public class FATAdMobAdContainer extends FATAdContainer {
    private static final String TAG = FATAdMobAdContainer.class.getSimpleName();
    FATAdMobAdDefinition definition;

    /**
     * Written by destroy and read by the handler before loading; volatile keeps that write visible
     * to the read.
     */
    volatile boolean destroyed;

    AdView adView = null;
    AdRequest adRequest;
    FATAdRequestUserInfo userInfo = null;

    /**
     * Delay between posting the message and the actual AdView load, shared by all instances.
     */
    private static int loadDelayMs = 250; // ms

    /**
     * Leaves handler, definition and user info null and registers no layout listener, so this path
     * never loads an ad.
     */
    public FATAdMobAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FATAdMobAdContainer(Context context, FATAdRequestUserInfo userInfo, AdContainerListener listener, FATAdMobAdDefinition adMobAdDefinition) {
        super(context, listener);

        definition = adMobAdDefinition;

        this.userInfo = userInfo;
        // Must exist before the layout listener fires, because loadAd posts to it.
        handler = new AdLoadHandler(this);

        registerLayoutListener();
    }

    @Override
    public void pause() {
        if (adView != null)
            adView.pause();
    }

    @Override
    public void resume() {
        if (adView != null)
            adView.resume();
    }

    @Override
    public void destroy() {
        // Set first so a load message already queued with the handler returns without touching the
        // AdView.
        destroyed = true;
        adRequest = null;

        if (adView != null) {
            adView.removeAllViews();
            // Detaching the listener before destroying keeps late load results from calling back
            // into this torn-down container.
            adView.setAdListener(null);
            adView.destroy();
            removeView(adView);

            adView = null;
        }

        definition = null;
        userInfo = null;

        super.destroy();
    }

    /**
     * Loads the ad once the first global layout pass of the root view has happened.
     */
    void registerLayoutListener() {
        final View rootView = getRootView();

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older releases only have the
                // older-named method. Removing the listener makes this one-shot, so later layout
                // passes do not reload.
                if (Build.VERSION.SDK_INT > 15) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                loadAd();
            }
        });
    }

    private AdLoadHandler handler;

    /**
     * Static and weakly referencing the container, so a queued delayed message does not keep a
     * discarded container alive; a collected or destroyed container makes the message a no-op.
     */
    private static class AdLoadHandler extends Handler {
        private final WeakReference<FATAdMobAdContainer> containerRef;

        AdLoadHandler(FATAdMobAdContainer container) {
            super(Looper.getMainLooper());
            containerRef = new WeakReference<FATAdMobAdContainer>(container);
        }

        @Override
        public void handleMessage(Message message) {
            FATAdMobAdContainer container = containerRef.get();

            if (container == null || container.destroyed)
                return;

            // Exceptions from the load are swallowed and logged only with debug flags on; none of
            // them reaches the listener.
            try {
                container.adView.loadAd(container.adRequest);
            } catch (Exception ex) {
                if (DebugFlags.enabled)
                    Log.e(TAG, "Failed to loadAd because", ex);
            }
        }
    }

    /**
     * The guard makes repeat calls harmless: after destroy, or once an AdView exists, it returns
     * at once.
     */
    void loadAd() {
        // Initialize the ad view
        if (destroyed || adView != null)
            return;

        adView = createAdView();

        if (adView == null) {
            if (DebugFlags.enabled)
                Log.w("FATAdvertising", "Warning - no default AdView request could be retrieved.");
            return;
        }

        // set up the listener to show the ad when it loads.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showAd();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (DebugFlags.enabled)
                    Log.w("FATAdvertising", "Failed to load ad: error code: " + String.valueOf(errorCode));

                // Hides the view before telling the listener, so the slot is already collapsed
                // when the listener reacts.
                hideAd();
                notifyAdFailed();
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });

        // add to view hierarchy
        addView(adView);

        // Built before the message is posted so the handler finds a request; destroy clears it but
        // also sets the flag the handler checks first.
        adRequest = AdMobAdRequestBuilder.assembleStandardAdRequest(userInfo);

        // the request is loaded after a short delay through the main-thread handler.
        handler.sendEmptyMessageDelayed(0, loadDelayMs);
    }

    private AdView createAdView() {
        AdSize adSize = getAdSize();
        AdView newAdView = new AdView(getContext());
        newAdView.setAdSize(adSize);
        newAdView.setAdUnitId(definition.adUnitID);

        return newAdView;
    }

    AdSize getAdSize() {
        ScreenSize screenSize = ColorParser.getScreenSize(getContext());

        if (DebugFlags.enabled)
            Log.w("FATAdvertising", "Display dimensions:" + String.valueOf(screenSize.getWidth()) + " x " + String.valueOf(screenSize.getHeight()));

        return chooseAdSize(screenSize);
    }

    /**
     * Tries the largest size first: an 800x1280 screen takes LEADERBOARD (728x90), a 360x640
     * screen fails the 728 width and takes BANNER (320x50), and a 300-wide screen falls back to
     * SMART_BANNER.
     */
    AdSize chooseAdSize(ScreenSize screenSize) {
        AdSize size;

        if (fits(AdSize.LEADERBOARD, screenSize)) {
            size = AdSize.LEADERBOARD;
        } else if (fits(AdSize.BANNER, screenSize)) {
            size = AdSize.BANNER;
        } else {
            if (DebugFlags.enabled)
                Log.w("FATAdvertising", "Warning - using fallback ad size of Smart Banner");

            size = AdSize.SMART_BANNER;
        }

        return size;
    }

    boolean fits(AdSize adSize, ScreenSize screenSize) {
        // Both sides must be at least the ad's size; equal counts as fitting.
        return screenSize.getWidth() >= adSize.getWidth() && screenSize.getHeight() >= adSize.getHeight();
    }

    /**
     * Hides the AdView.
     */
    void hideAd() {
        // GONE rather than INVISIBLE, so the failed ad takes no layout space.
        if (adView.getVisibility() != GONE) {
            adView.setVisibility(GONE);
        }
    }

    /**
     * Makes the AdView visible.
     */
    void showAd() {
        if (adView.getVisibility() != VISIBLE) {
            adView.setVisibility(VISIBLE);
        }
    }
}
