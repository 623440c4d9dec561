/*
 * Reads favourite stops from one of three JSON files in app storage into an in-memory list guarded
 * by a lock. The constructor picks the file from an index and loads it immediately, and getStops
 * hands out copies of the list. The file holds stop entries joined by "#NEXT#", and each entry is
 * parsed by Gson into a TransitStop. Unreadable entries are skipped rather than failing the whole
 * load.
 */
package com.lanraren.buschecker.storage2;

import android.text.TextUtils;
import android.util.Log;

import com.lanraren.android.util.common.ColorParser;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

public class FavoriteStopStore {

    private final static String LOG_TAG = FavoriteStopStore.class.getSimpleName();

    static int DEFAULT_FILE_INDEX = 3;
    static String FILE_NAME_1 = "favorites.json";
    static String FILE_NAME_2 = "favorites-2.json";
    static String FILE_NAME_3 = "favorites-3.json";


    static FavoriteStopStore instance = null;
    private final Object lock = new Object();
    String fileName = null;
    private ArrayList<TransitStop> stops = new ArrayList<>();


    public FavoriteStopStore(int fileIdentifier) {

        fileName = fileNameForIndex(fileIdentifier);
        loadFromDisk();

    }

    /**
     * Only 1 and 2 select their own files; every other value, including 3, 0 or negatives, falls
     * back to "favorites-3.json".
     */
    public static String fileNameForIndex(int fileIdentifier) {
        String fileName = FILE_NAME_3;

        if (fileIdentifier == 1) {
            fileName = FILE_NAME_1;
        } else if ( fileIdentifier == 2 ) {
            fileName = FILE_NAME_2;
        }

        return fileName;
    }

    public static FavoriteStopStore getInstance() {
        if (instance == null) instance = new FavoriteStopStore(DEFAULT_FILE_INDEX);
        return instance;
    }

    public List<TransitStop> getStops() {
        synchronized (lock) {
            // Returns a copy taken under the lock, so callers can iterate or change it without
            // affecting the stored list.
            return new ArrayList<TransitStop>(this.stops);
        }
    }

    private boolean loadFromDisk() {
        synchronized (lock) {
            if (DebugFlags.enabled) Log.i(LOG_TAG, "Loading favourite stops from disk...");
            // Clearing first means a missing or empty file leaves an empty list instead of stale
            // entries.
            this.stops.clear();

            // read json files
            String content = ColorParser.readFile(MyApplication.instance.getContext(), fileName);

            // parse json files
            if (!TextUtils.isEmpty(content)) {

                String[] stopStrings = content.split("#NEXT#");

                Gson gson = new Gson();
                for (String stopString : stopStrings) {
                    TransitStop stop;
                    try {
                        stop = gson.fromJson(stopString, TransitStop.class);
                    } catch (JsonParseException e) {
                        if (DebugFlags.enabled) Log.w(LOG_TAG, "Skipping unreadable favourite stop entry", e);
                        continue;
                    }

                    if (stop != null) {
                        // A home stop is always flagged as user-defined, whatever the stored JSON
                        // says.
                        if (stop.isHome()) stop.isUserDefinedFavorite = true;
                        this.stops.add(stop);
                    }
                }
            }
            // Returns true even when the file was empty or some entries were skipped.
            return true;
        }
    }


}
