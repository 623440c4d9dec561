package com.lanraren.buschecker.storage2;

import android.content.Context;
import android.content.Intent;

import com.lanraren.buschecker.service.TransitStopsWebFetcherService;

/**
 * Asks TransitStopsWebFetcherService to clear the cached stops.
 */
public class StopsCacheClearer {

    // Logcat tag
    private static final String TAG = StopsCacheClearer.class.getSimpleName();

    /**
     * Starts the service with the "clear" method to clear the cached stops.
     */
    public static void clearStops(Context context) {
        // A null context does nothing.
        if (context != null) {
            final Intent displayIntent = new Intent(context, TransitStopsWebFetcherService.class);
            displayIntent.putExtra("method", "clear");
            context.startService(displayIntent);
        }
    }

}
