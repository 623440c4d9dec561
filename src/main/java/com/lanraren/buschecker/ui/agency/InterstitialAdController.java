/*
 * Decides whether to show a full-screen interstitial advert, loads it through the Google Mobile
 * Ads SDK, and shows it once loaded, waiting if the policy's cap time lies ahead.
 * maybeShowInterstitial builds an InterstitialPolicy from remote settings on each call. When the
 * policy says show, it records the cap time and calls loadInterstitial. The load listener either
 * shows at once or posts showInterstitial on the handler for later. The loading and displayed
 * flags stop a second request while one is in flight or on screen, and cancel drops the ad and any
 * pending show.
 */
package com.lanraren.buschecker.ui.agency;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.lanraren.advertising.data.AdMobAdRequestBuilder;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.ads.AdDefinitions;
import com.lanraren.buschecker.ads.InterstitialPolicy;
import com.lanraren.buschecker.ads.InterstitialSettings;
import com.lanraren.buschecker.config.RemoteSettingsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

public class InterstitialAdController {
    // Token for the delayed show callbacks posted on the handler
    private final Object handlerToken = new Object();

    private static final String logTag = InterstitialAdController.class.getSimpleName();

    /**
     * The constructor without a handler creates one on the calling thread, which must have a
     * Looper.
     */
    private Handler handler;

    private InterstitialAd interstitialAd;

    private boolean loading;

    private boolean displayed;

    /**
     * Wall-clock time from the policy; onAdLoaded converts the gap to it into the handler's uptime
     * base.
     */
    private Date nextShowTime;

    private InterstitialPolicy configLoader;

    /**
     * Set by cancel and never cleared, so once cancelled this controller shows no interstitial
     * again.
     */
    private volatile boolean cancelled;

    /**
     * Cleared when the policy declines without counting the call as a request; from then on
     * maybeShowInterstitial returns early.
     */
    private boolean enabled = true;

    public InterstitialAdController(Handler handler) {
        if (handler != null) {
            this.handler = handler;
        } else {
            this.handler = new Handler();
        }
    }

    public InterstitialAdController() {
        this(null);
    }

    public void maybeShowInterstitial(Context context, boolean enabled) {
        if (MyApplication.instance.getShouldShowAdverts()) {
            // A caller passing false also cancels any load or pending show.
            if (!enabled) {
                if (DebugFlags.enabled) Log.i(logTag, "Not considering interstitial since StopBoard.enableInterstitial false");
                cancel();
                return;
            }
            if (!this.enabled || loading || displayed) return;
            InterstitialSettings settings = new InterstitialSettings();
            settings.setPrefix("TRANSITVIEW_INTERSTITIAL_CONFIG");
            settings.setCapMinutes(RemoteSettingsManager.getInstance().getSettings2().getCapInterstitialsFrequencyMins());
            settings.setCapSeconds(RemoteSettingsManager.getInstance().getSettings2().getDelayBeforeInterstitialSecs());
            settings.setMaxIgnoredRequests(RemoteSettingsManager.getInstance().getSettings2().getIgnoreFirstInterstitialRequests());
            settings.setDaysBeforeShowing(RemoteSettingsManager.getInstance().getSettings2().getNoInterstitialsDaysSinceLaunch());
            configLoader = new InterstitialPolicy(settings);
            // A fresh policy on each call picks up the latest remote settings.
            InterstitialPolicy.ShowDecision showDecision = configLoader.evaluate();
            if (showDecision.show) {
                nextShowTime = showDecision.cappedUntil;
                loadInterstitial(context);
            } else {
                if (!TextUtils.isEmpty(showDecision.reason) && DebugFlags.enabled) Log.i(logTag, showDecision.reason);
                // A decline that is not counted as a request turns this controller off; one that
                // counts leaves it ready for the next call.
                this.enabled = showDecision.countsAsRequest;
            }
        }
    }

    public void cancel() {
        cancelled = true;
        // Removes only callbacks posted with this token, leaving other work on a shared handler
        // alone.
        handler.removeCallbacksAndMessages(handlerToken);
        if (interstitialAd != null) {
            // Detaching the listener stops a load still in flight from reaching onAdLoaded.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        loading = false;
    }
    void loadInterstitial(Context context) {
        loading = true;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(RemoteSettingsManager.getInstance().getSettings2().getUnitId("TRANSITVIEW_ADMOBINTERSTITIAL"));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Clearing displayed on close lets maybeShowInterstitial consider another advert.
                displayed = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (DebugFlags.enabled) Log.w(logTag, "No AdMob interstitial available for display.");
                // A failed load clears loading, so a later call can try again.
                loading = false;
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                displayed = true;
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (cancelled) return;
                long timeDiff = 0;
                if (nextShowTime != null) {
                    long now = new java.util.Date().getTime();
                    timeDiff = nextShowTime.getTime() - now;
                }
                // Example: a cappedUntil 30 s ahead gives timeDiff 30000, and the show is posted
                // for uptime now plus 30000; a cap already passed, or none at all, shows at once.
                if (timeDiff > 0) {
                    handler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitial();
                        }
                    }, handlerToken, timeDiff + SystemClock.uptimeMillis());
                } else {
                    showInterstitial();
                }
            }
        });
        AdRequest adRequest = AdMobAdRequestBuilder.assembleStandardAdRequest(AdDefinitions.buildUserInfo());
        interstitialAd.loadAd(adRequest);
    }
    void showInterstitial() {
        if (cancelled) return;
        // The cap starts when a show is attempted, whether or not the ad is still loaded.
        if (configLoader!=null) configLoader.startCap();
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            displayed = true;
            loading = false;
            interstitialAd.show();
        }
    }
}
