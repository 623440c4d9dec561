/*
 * Callback pair through which remote settings loading reports success or failure.
 */
package com.lanraren.buschecker.config;

public interface RemoteSettingsListener {
    void onSuccess();

    void onError(RemoteSettingsError error);
}
