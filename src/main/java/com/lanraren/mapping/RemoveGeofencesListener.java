/*
 * Receives the outcome of a geofence removal: success by ids, success by intent, or an error
 * message.
 */
package com.lanraren.mapping;

import android.app.PendingIntent;

import java.util.List;

public interface RemoveGeofencesListener {
    void onRemovedByIds(List<String> geofenceIds);

    void onRemovedByIntent(PendingIntent pendingIntent);

    void onRemoveError(String errorMessage);
}
