/*
 * Callback contract for journey tracking: no-argument notifications for begin, pause and resume,
 * and for status, location, distance, instruction and leg changes, plus one alert carrying a
 * message.
 */
package com.lanraren.buschecker.datamodel.v2.journeytracking;

/**
 * Listener for updates during journey tracking
 */
public interface JourneyTrackerListener {
    void onBeginTracking();
    void onPauseTracking();
    void onResumeTracking();
    void onTrackerStatusUpdated();
    void onProcessedNewLocation();
    void onDistanceToCurrentInstructionUpdated();
    void onDistanceToJourneyEndUpdated();

    void onCurrentInstructionUpdated();
    void onCurrentLegIndexChanged();

    void onAlertMessage(String message);
}
