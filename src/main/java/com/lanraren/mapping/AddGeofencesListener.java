/*
 * Receives the outcome of an add, with the ids of its fences.
 */
package com.lanraren.mapping;

public interface AddGeofencesListener {
    void onAddSuccess(String[] geofenceIds);

    void onAddFailure(String[] geofenceIds, String errorMessage);
}
