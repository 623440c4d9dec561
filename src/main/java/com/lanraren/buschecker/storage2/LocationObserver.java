/*
 * Callback that UserLocationTracker calls, passing itself, whenever the user location is set.
 */
package com.lanraren.buschecker.storage2;

public interface LocationObserver {

    void onLocationChanged(UserLocationTracker location);

}
