package com.lanraren.advertising;

import com.lanraren.advertising.data.FATInternalAdDefinition;

/**
 * Implemented by an activity that hosts a MediatedAdFragment, which reports to it.
 */
public interface FATMediatedAdsDisplayViewListener {

    /** Every advert failed, none is shown. */
    void onHideAd();

    /** A house ad was tapped. */
    void onShowInternalAd(FATInternalAdDefinition adDefinition);

    /** An advert is shown (true) or none is left to show (false). */
    default void onAdSupportChanged(boolean isSupported) {
    }
}
