/*
 * Callbacks JourneyPlanner sends each listener after planning succeeds or fails.
 */
package com.lanraren.buschecker.journey;

public interface JourneyPlannerListener {
    void onJourneyPlanned();

    void onJourneyFailed(String message);
}
