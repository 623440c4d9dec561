package com.lanraren.buschecker.storage2;

/**
 * The names of the first two callbacks are the reverse of what they report, matching how
 * StopAlerts calls them.
 */
public interface StopAlertListener {

    /**
     * Called when added geofences have been confirmed and stored.
     */
    public void onAlertsRemoved();

    /**
     * Called when geofences have been removed.
     */
    public void onAlertsAdded();

    /**
     * Passthrough for errors in the add process.
     * @param errorMsg the error message
     */
    void onAddFailed(String errorMsg);

    /**
     * Passthrough for errors in the remove process.
     * @param errorMsg the error message
     */
    void onRemoveFailed(String errorMsg);

}
