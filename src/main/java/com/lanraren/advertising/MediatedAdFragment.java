/*
 * Turns the JSON strings under AD_BUNDLE_KEY and USER_INFO_KEY into a sorted list of adverts, then
 * walks that list with one cursor, keeping at most one ad container in its frame at a time. Each
 * onCreateView reparses the arguments and restarts from the first advert. A container's failure
 * callback removes it and advances the cursor. Resume and pause are passed on to the live
 * container, and onDestroyView tears it down and drops the frame, after which a late failure no
 * longer starts another advert.
 */
package com.lanraren.advertising;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.lanraren.advertising.data.FATAdBundle;
import com.lanraren.advertising.data.FATAdDefinition;
import com.lanraren.advertising.data.FATAdMobAdDefinition;
import com.lanraren.advertising.data.FATAdRequestUserInfo;
import com.lanraren.advertising.data.FATInternalAdDefinition;
import com.lanraren.advertising.ui.AdContainerListener;
import com.lanraren.advertising.ui.FATAdContainer;
import com.lanraren.advertising.ui.FATAdMobAdContainer;
import com.lanraren.advertising.ui.FATInternalAdContainer;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.android.util.json.AdDefinitionTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the adverts of the bundle in its arguments, highest price point first (ties in bundle
 * order). When one fails the next is tried; when none is left the host hears onHideAd and
 * onAdSupportChanged(false). A tapped house ad goes to the host's onShowInternalAd. The host is
 * the activity, when it implements FATMediatedAdsDisplayViewListener.
 */
public class MediatedAdFragment extends Fragment implements AdContainerListener {
    private static final String TAG = MediatedAdFragment.class.getSimpleName();
    public static final String AD_BUNDLE_KEY = "MediatedAdFragment.adBundle";
    public static final String USER_INFO_KEY = "MediatedAdFragment.userInfo";

    /**
     * Null before onCreateView and after onDestroyView; onAdFailed checks it so no new container
     * is built without a view.
     */
    FrameLayout frame;
    List<FATAdDefinition> adverts = new ArrayList<FATAdDefinition>();
    FATAdRequestUserInfo userInfo;
    /**
     * Index of the advert now shown; -1 before the first, and equal to adverts.size() once the
     * list is used up.
     */
    int current = -1;
    /**
     * The container now in frame, or null when none is; removeContainer destroys it before letting
     * go.
     */
    FATAdContainer container;

    public MediatedAdFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        frame = new FrameLayout(getActivity());
        readArguments();
        // Resetting here makes a recreated view start again from the highest-priced advert rather
        // than keep the old position.
        current = -1;
        showNextAd();
        return frame;
    }

    void readArguments() {
        adverts.clear();
        Bundle args = getArguments();
        if (args == null) return;
        // The adapter is registered for the abstract FATAdDefinition so that each list element can
        // be read as one of its concrete kinds.
        Gson gson = new GsonBuilder().registerTypeAdapter(FATAdDefinition.class, new AdDefinitionTypeAdapter()).create();
        try {
            FATAdBundle bundle = gson.fromJson(args.getString(AD_BUNDLE_KEY), FATAdBundle.class);
            // Parsed after the bundle but before any advert is copied, so a parse error in either
            // string leaves adverts empty and nothing is shown.
            userInfo = gson.fromJson(args.getString(USER_INFO_KEY), FATAdRequestUserInfo.class);
            if (bundle != null && bundle.adverts != null) {
                for (FATAdDefinition advert : bundle.adverts) {
                    // Null list entries are dropped so the sort and showNextAd never meet one.
                    if (advert != null) adverts.add(advert);
                }
            }
        } catch (JsonParseException e) {
            if (DebugFlags.enabled) Log.w(TAG, "Could not read the ad bundle: " + e);
        }
        // A stable sort, so adverts with the same price point keep their bundle order.
        Collections.sort(adverts, new Comparator<FATAdDefinition>() {
            @Override
            public int compare(FATAdDefinition a, FATAdDefinition b) {
                // Reversed arguments give a descending order: for a = 0.5 and b = 2.0 this returns
                // 1, so 2.0 comes first.
                return Double.compare(b.pricePoint, a.pricePoint);
            }
        });
    }

    void showNextAd() {
        // Pre-increment moves past the advert that just failed; from the -1 start the first pass
        // looks at index 0.
        while (++current < adverts.size()) {
            FATAdDefinition advert = adverts.get(current);
            if (advert instanceof FATAdMobAdDefinition) {
                container = new FATAdMobAdContainer(getActivity(), userInfo, this, (FATAdMobAdDefinition) advert);
            } else if (advert instanceof FATInternalAdDefinition) {
                container = new FATInternalAdContainer(getActivity(), userInfo, this, (FATInternalAdDefinition) advert);
            } else {
                // A definition of any other kind is skipped and the loop tries the next one.
                continue;
            }
            frame.addView(container);
            FATMediatedAdsDisplayViewListener host = displayListener();
            // Reported for each advert that gets shown, so after a failover the host hears true
            // again.
            if (host != null) host.onAdSupportChanged(true);
            return;
        }
        // Reached when the cursor has run off the end, including for an empty or unreadable
        // bundle.
        if (DebugFlags.enabled) Log.w(TAG, "No advert left to show");
        FATMediatedAdsDisplayViewListener host = displayListener();
        if (host != null) {
            host.onHideAd();
            host.onAdSupportChanged(false);
        }
    }

    void removeContainer() {
        if (container != null) {
            // Destroyed before it is detached from the frame, and the field is cleared so a second
            // call does nothing.
            container.destroy();
            if (frame != null) frame.removeView(container);
            container = null;
        }
    }

    /**
     * Null when the fragment has no activity or its activity does not implement the listener, so
     * each host call is guarded.
     */
    FATMediatedAdsDisplayViewListener displayListener() {
        return getActivity() instanceof FATMediatedAdsDisplayViewListener ? (FATMediatedAdsDisplayViewListener) getActivity() : null;
    }

    @Override
    public void onAdFailed() {
        removeContainer();
        // Without a view there is no frame to add to, so the failover stops here.
        if (frame != null) showNextAd();
    }

    @Override
    public void onAdTapped(FATAdDefinition tappedAdDefinition) {
        FATMediatedAdsDisplayViewListener host = displayListener();
        // Taps on AdMob adverts are not forwarded; only house ads reach the host.
        if (host != null && tappedAdDefinition instanceof FATInternalAdDefinition) {
            host.onShowInternalAd((FATInternalAdDefinition) tappedAdDefinition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (container != null) container.resume();
    }

    @Override
    public void onPause() {
        // The container is paused before the fragment's own pause, mirroring onResume, which
        // resumes it after.
        if (container != null) container.pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        removeContainer();
        // Clearing frame after the container is removed is what makes later onAdFailed calls stop.
        frame = null;
        super.onDestroyView();
    }
}
