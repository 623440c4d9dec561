/*
 * Receives the outcome of UpgradeManager.upgrade: onComplete when finished, or onFailure with a
 * short reason.
 */
package com.lanraren.buschecker.markers;

public interface UpgradeListener {
    void onComplete();
    void onFailure(String reason);
}
