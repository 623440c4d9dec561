/*
 * Holds GeofenceEntry alerts for one cache key in a list and in a map by request id, mirrored to a
 * JSON file in the app's files directory. The constructor loads the file, drops expired entries
 * and rewrites the file only if any were dropped. Each add or remove rewrites the whole file from
 * the list, while clearing deletes the file.
 */
package com.lanraren.mapping;

import android.content.Context;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class StopAlertCache {
    private static final String TAG = StopAlertCache.class.getSimpleName();

    /**
     * The list is what gets written to the file and the map gives lookup by request id. Each
     * method that changes one changes the other, so both hold the same entries.
     */
    ArrayList<GeofenceEntry> alerts = new ArrayList<>();
    HashMap<String, GeofenceEntry> alertsByKey = new HashMap<>();
    String cacheKey;
    Context context;

    public StopAlertCache(Context context, String cacheKey) {
        this.cacheKey = cacheKey;
        this.context = context;
        // Loading must come first so removeExpired() has entries to check; if none are expired the
        // file is left untouched.
        loadAlerts();

        if(removeExpired()) {
            saveAlerts();
        }
    }



    /**
     * A second alert with an existing request id replaces the earlier entry in both the map and
     * the list, so size() and the saved file match getAlerts().
     */
    public void addAlert(GeofenceEntry alert) {
        GeofenceEntry previous = alertsByKey.put(alert.getRequestId(), alert);
        if(previous != null) {
            alerts.remove(previous);
        }
        // Appending after removing the earlier entry moves a replaced alert to the end of the
        // list.
        alerts.add(alert);

        saveAlerts();
    }

    /**
     * An unknown request id changes nothing and writes nothing.
     */
    public void removeAlert(String requestId) {
        if(alertsByKey.containsKey(requestId)) {
            GeofenceEntry alert = alertsByKey.get(requestId);

            alertsByKey.remove(requestId);
            alerts.remove(alert);

            saveAlerts();
        }
    }

    /**
     * Deleting the file instead of writing an empty list means a later load finds no file and
     * keeps empty collections.
     */
    public void clearAlerts() {
        alerts.clear();
        alertsByKey.clear();
        deleteCacheFile();
    }

    public boolean hasAlert(String requestId) {
        return alertsByKey.containsKey(requestId);
    }

    public GeofenceEntry getAlert(String requestId) {
        return alertsByKey.get(requestId);
    }

    /**
     * Builds a new list from the map's values, so its order follows the HashMap rather than
     * insertion order, and changing it does not touch the cache.
     */
    public ArrayList<GeofenceEntry> getAlerts() {
        ArrayList<GeofenceEntry> ret = new ArrayList<>();

        for(GeofenceEntry alert : alertsByKey.values()) {
            ret.add(alert);
        }

        return ret;
    }

    public int size() {
        return alerts.size();
    }

    /**
     * An IOException is only printed, so the in-memory alerts stay changed even when the file is
     * not.
     */
    void saveAlerts() {
        Gson gson = new Gson();
        String json = gson.toJson(alerts);

        File file = getCacheFile();
        FileOutputStream stream = null;

        try {
            if(file.exists()) {
                file.delete();
            }

            stream = new FileOutputStream(file);
            try {
                stream.write(json.getBytes());
            } finally {
                stream.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rejoins the file's lines with newlines and parses them as a list of GeofenceEntry; any
     * exception is printed and swallowed, so a missing or unreadable file leaves the collections
     * as they were.
     */
    void loadAlerts() {
        File file = getCacheFile();
        InputStream stream;

        try {
            if (file.exists()) {
                if(DebugFlags.enabled) {
                    Log.i(TAG, "Reading stop alerts from cache file...");
                }

                stream = new FileInputStream(file);

                StringBuffer total = new StringBuffer();
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(stream));
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line + '\n');
                    }
                } finally {
                    stream.close();
                }

                String json = total.toString();

                // An empty file yields an empty string and is skipped.
                if (json.length() >= 1) {
                    Gson gson = new Gson();

                    if(DebugFlags.enabled) {
                        Log.i(TAG, "Read stop alerts from cache file - deserializing...");
                    }

                    Type listType = new TypeToken<ArrayList<GeofenceEntry>>(){}.getType();
                    alerts = gson.fromJson(json, listType);

                    if(DebugFlags.enabled) {
                        Log.i(TAG, "Deserialized stop alerts from cache file - all done.");
                    }

                    // The map is rebuilt from the parsed list; if two entries share a request id,
                    // the map keeps the later one.
                    alertsByKey.clear();

                    for (GeofenceEntry e : alerts) {
                        alertsByKey.put(e.getRequestId(), e);
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    void deleteCacheFile() {
        File file = getCacheFile();

        try {
            if(file.exists()) {
                file.delete();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    File getCacheFile() {
        File directory = context.getFilesDir();

        // For example, cache key route5 gives stopalerts_route5.json, so each key has its own
        // file.
        return new File(directory,"stopalerts_" + this.cacheKey + ".json");
    }

    boolean removeExpired() {
        boolean anyExpired = false;

        // Iterating a copy lets the loop remove from alerts without a
        // ConcurrentModificationException. The result is true if at least one alert was removed,
        // which tells the constructor to save.
        for(GeofenceEntry alert : new ArrayList<>(alerts)) {
            if(alert.isExpired()) {
                anyExpired = true;

                alertsByKey.remove(alert.getRequestId());
                alerts.remove(alert);
            }
        }

        return anyExpired;
    }
}
