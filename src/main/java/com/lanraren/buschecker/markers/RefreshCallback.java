/*
 * Reports the end of a favourites refresh: completion, or a message.
 */
package com.lanraren.buschecker.markers;

public interface RefreshCallback {
    void onComplete();
    void onError(String errorMessage);
}
