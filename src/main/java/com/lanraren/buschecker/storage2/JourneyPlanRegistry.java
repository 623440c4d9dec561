/*
 * Keeps the two journey plan stores, each created and loaded from disk on first access. recordPlan
 * summarises a directions request and adds it to the recent plan store only when the history store
 * holds no equal summary, that is when indexOf returns -1.
 */
package com.lanraren.buschecker.storage2;

import com.lanraren.buschecker.datamodel.v2.DirectionsRequest;
import com.lanraren.buschecker.datamodel.v2.internal.JourneyPlanSummary;

public class JourneyPlanRegistry {

    private static JourneyPlanHistory planHistory;
    private static PreviousJourneyPlans planStore;


    public static JourneyPlanHistory getPlanHistory() {
        if (planHistory == null) {
            planHistory = new JourneyPlanHistory();
            planHistory.load();
        }
        return planHistory;
    }

    public static PreviousJourneyPlans getPlanStore() {
        if (planStore == null) {
            planStore = new PreviousJourneyPlans();
            planStore.load();
        }
        return planStore;
    }


    public static void recordPlan(DirectionsRequest request) {
        JourneyPlanSummary summary = new JourneyPlanSummary(request);

        if (-1 == getPlanHistory().indexOf(summary)) {
            getPlanStore().addPlan(summary);
        }
    }

}
