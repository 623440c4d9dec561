/*
 * Keeps up to ten recently searched places, newest first, each stamped with the time it was added,
 * and stores them as JSON in "previous_searches.json". The single instance reads the file when it
 * is first requested. Each add moves or inserts the place at the front, trims the tail and
 * rewrites the whole file. Reading and writing both go through PlacePoint.getPolymorphicGson()
 * with the Entry list type, so the saved shape matches what loading expects.
 */
package com.lanraren.buschecker.storage2;

import android.text.TextUtils;
import android.util.Log;

import com.lanraren.android.util.collections.Predicate;
import com.lanraren.android.util.collections.CollectionUtils;
import com.lanraren.android.util.common.ColorParser;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PreviousSearches {

    // Logcat tag
    private static final String TAG = PreviousSearches.class.getSimpleName();
    private static final Type listType = new TypeToken<ArrayList<Entry>>() {}.getType();

    private static PreviousSearches instance = null;

    /**
     * Held by loadFromDisk and saveToDisk around list replacement and file access.
     */
    private final Object lock = new Object();

    private ArrayList<Entry> searches = new ArrayList<Entry>();

    /**
     * Constructor - private for Singleton as hidden below.
     */
    private PreviousSearches() {
    }

    /**
     * Singleton access hook.
     * @return The one and only  instance of PreviousSearches.
     */
    public static PreviousSearches getInstance() {
        if (instance == null) {
            instance = new PreviousSearches();
            // Loaded once, on first access; later calls return the in-memory list without
            // rereading the file.
            instance.loadFromDisk();
        }
        return instance;
    }

    public List<PlacePoint> getPlacePoints() {
        // Returns only the places, dropping the timestamps, in the same newest-first order as the
        // stored entries.
        ArrayList<PlacePoint> result = new ArrayList<PlacePoint>(searches.size());
        for (Entry e : searches) {
            result.add(e.place);
        }
        return result;
    }

    /**
     * Adds the supplied place to the front of the list of previous searches, keeping at most 10,
     * and saves the list to disk.
     * @param place the PlacePoint to store.
     */
    public void add(final PlacePoint place) {
        if (place != null){
            // Remove if already in list.
            int indexOfMatch = CollectionUtils.indexOf(searches, new Predicate<Entry>() {
                @Override
                public boolean apply(Entry entry) {
                    // Matching uses PlacePoint.equals, so a place searched again loses its old
                    // entry and gets a fresh timestamp at the front.
                    return entry.place.equals(place);
                }
            });
            if (-1 != indexOfMatch) {
                searches.remove(indexOfMatch);
            }
            searches.add(0, new Entry(place, (new Date()).getTime()));

            // Example: with ten entries and a new place, the list reaches eleven, and one pass
            // removes the oldest entry from the end.
            while(searches.size() > 10) {
                searches.remove(searches.size()-1);
            }

            saveToDisk();
        }
    }

    /**
     * Load the previous searches from disk.
     */
    private boolean loadFromDisk() {
        synchronized (lock) {
            if (DebugFlags.enabled) { Log.i(TAG, "Loading previous searches from disk..."); }

            // Cleared first so that a missing or empty file yields no entries.
            searches.clear();

            String data = ColorParser.readFile(MyApplication.instance.getContext(), "previous_searches.json");

            if (!TextUtils.isEmpty(data)) {
                // Surrounding whitespace is trimmed before parsing; a parse failure starts over
                // with an empty list.
                data = data.trim();
                try {
                    searches = PlacePoint.getPolymorphicGson().fromJson(data, this.listType);
                } catch (com.google.gson.JsonParseException parseException) {
                    if (DebugFlags.enabled) {
                        Log.e(TAG, "Failed to parse PreviousSearches from previous_searches.json because "+parseException.getMessage());
                    }
                    searches = new ArrayList<Entry>(); // Start new.
                }
            }

            return true;

        }
    }

    /**
     * Saves the current PreviousSearches out to disk for persistence.
     * @return if successful
     */
    private boolean saveToDisk() {
        synchronized (lock) {
            if (DebugFlags.enabled) {
                Log.i(TAG, "Saving previous searches to disk...");
            }

            String json = PlacePoint.getPolymorphicGson().toJson(searches, this.listType);
            return ColorParser.writeFile(MyApplication.instance.getContext(), "previous_searches.json", json);
        }
    }

    public static class Entry {
        /**
         * The file stores the short JSON keys "a" and "b". Renaming these fields keeps old files
         * readable, but changing the annotations does not.
         */
        @SerializedName("a")
        public final PlacePoint place;

        @SerializedName("b")
        public final long timestamp;

        public Entry(PlacePoint place, long timestamp) {
            this.place = place;
            this.timestamp = timestamp;
        }
    }
}
