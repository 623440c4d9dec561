package com.lanraren.buschecker.storage2;

public interface StopAlertListener {

    /**
     * Called when geofences have been removed.
     */
    public void onAlertsRemoved();

    /**
     * Called when added geofences have been confirmed and stored.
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
