/*
 * Keeps a most-recent-first list of journey plan summaries, capped at maxSize, and persists it as
 * JSON in an app file through Gson. load must run before the list reflects what is on disk;
 * addPlan, removePlan and clear each change the list and then rewrite the whole file. Changes and
 * disk I/O share one lock object. indexOf finds entries by equals, so a repeated plan moves to the
 * front instead of being stored twice.
 */
package com.lanraren.buschecker.storage2;

import android.text.TextUtils;
import android.util.Log;

import com.lanraren.android.util.collections.Predicate;
import com.lanraren.android.util.collections.CollectionUtils;
import com.lanraren.android.util.common.ColorParser;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.internal.JourneyPlanSummary;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PreviousJourneyPlans {

    // Logcat tag
    private static final String TAG = PreviousJourneyPlans.class.getSimpleName();
    /**
     * A type token is needed because Gson cannot recover the element type of
     * ArrayList<JourneyPlanSummary> from a class literal.
     */
    private static final Type listType = new TypeToken<ArrayList<JourneyPlanSummary>>() {}.getType();

    private static PreviousJourneyPlans instance = null;

    /**
     * Guards plans and file access; Java monitors are reentrant, so addPlan can call indexOf while
     * already holding this lock.
     */
    protected final Object lock = new Object();

    protected ArrayList<JourneyPlanSummary> plans = new ArrayList<JourneyPlanSummary>();
    protected String fileName = "previous_journey_plans.json";
    protected int maxSize = 10;

    /**
     * Load instance data from disk.
     */
    public void load() {
        loadFromDisk();
    }

    public List<JourneyPlanSummary> getPlans() {
        // Returns a copy, so callers can change the result without touching the stored list.
        return new ArrayList<JourneyPlanSummary>(plans);
    }

    public int indexOf(final JourneyPlanSummary target) {
        synchronized (lock) {
            return CollectionUtils.indexOf(plans, new Predicate<JourneyPlanSummary>() {
                @Override
                public boolean apply(JourneyPlanSummary candidate) {
                    return target.equals(candidate);
                }
            });
        }
    }

    /**
     * Adds the supplied plan to the front of the list of stored JourneyPlanningSummaries,
     * keeping at most maxSize, and saves the list to disk.
     * @param plan the JourneyPlanSummary to store.
     */
    public void addPlan(JourneyPlanSummary plan) {
        synchronized (lock) {
            if (plan != null){

                // Example: with ten stored plans and the new one at index 4, it is removed and
                // reinserted at 0, leaving ten. If it was absent, the list grows to eleven and the
                // loop below drops the oldest entry from the end.
                int indexOfMatch = indexOf(plan);
                if (-1 != indexOfMatch) {
                    plans.remove(indexOfMatch);
                }
                plans.add(0, plan);

                while(plans.size() > maxSize) {
                    plans.remove(plans.size()-1);
                }

                saveToDisk();
            }
        }
    }
    public void removePlan(JourneyPlanSummary plan) {
        synchronized (lock) {
            if (plan != null){

                // Remove if already in list.
                int indexOfMatch = indexOf(plan);
                if (-1 != indexOfMatch) {
                    plans.remove(indexOfMatch);
                }

                saveToDisk();
            }
        }
    }

    /**
     * Load the previous JourneyPlanningSummaries from disk.
     */
    protected boolean loadFromDisk() {
        synchronized (lock) {
            if (DebugFlags.enabled) {
                Log.i(TAG, "Loading previous JourneyPlanningSummaries from disk...");
            }

            // Cleared first so that a missing or empty file leaves an empty list rather than stale
            // entries.
            plans.clear();

            String data = ColorParser.readFile(MyApplication.instance.getContext(), fileName);

            if (!TextUtils.isEmpty(data)) {
                try {
                    plans = new Gson().fromJson(data, this.listType);
                } catch (com.google.gson.JsonParseException parseException) {
                    if (DebugFlags.enabled) {
                        Log.e(TAG, "Failed to parse JourneyPlanningSummaries from " + fileName + " because " + parseException.getMessage());
                    }
                    // Unparseable content is discarded here; the file keeps the bad data until the
                    // next save overwrites it.
                    plans = new ArrayList<JourneyPlanSummary>(); // Start new.
                }
            }

            return true;

        }
    }

    /**
     * Saves the current JourneyPlanningSummaries out to disk for persistence.
     * @return if successful
     */
    protected boolean saveToDisk() {
        synchronized (lock) {
            if (DebugFlags.enabled) {
                Log.i(TAG, "Saving JourneyPlanningSummaries to disk...");
            }

            String json = new Gson().toJson(plans, this.listType);
            // The result reflects only whether the file write succeeded; addPlan, removePlan and
            // clear ignore it.
            return ColorParser.writeFile(MyApplication.instance.getContext(), fileName, json);
        }
    }

    public void clear() {
        synchronized (lock) {
            plans.clear();
            saveToDisk();
        }
    }
}
