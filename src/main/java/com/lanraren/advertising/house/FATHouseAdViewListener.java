/*
 * Called by FATHouseAdView on its subscriber whenever the ad is tapped.
 */
package com.lanraren.advertising.house;

public interface FATHouseAdViewListener {
    void OnHouseAdWasTapped();
}
