/*
 * Holds the saved journey plan list in its own file with a cap of 1000, adding reordering to what
 * PreviousJourneyPlans already provides.
 */
package com.lanraren.buschecker.storage2;

import com.lanraren.buschecker.datamodel.v2.internal.JourneyPlanSummary;

public class JourneyPlanHistory extends PreviousJourneyPlans {

    protected JourneyPlanHistory() {
        fileName = "favorite_journey_plans.json";
        maxSize = 1000;
    }

    /**
     * Both indexes must be in range and differ, or nothing happens. For [A, B, C], move(0, 2)
     * removes A to give [B, C] and inserts it at 2 to give [B, C, A], then saves.
     */
    public void move(int from, int to) {
        synchronized (lock) {
            if (from != to && from >= 0 && from < plans.size() && to >=0 && to < plans.size()) {
                JourneyPlanSummary item = plans.remove(from);
                plans.add(to, item);
                saveToDisk();
            }
        }
    }
}
