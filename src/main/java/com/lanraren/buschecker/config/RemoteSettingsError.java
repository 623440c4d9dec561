/*
 * Failure kinds passed to RemoteSettingsListener.onError; only one is defined.
 */
package com.lanraren.buschecker.config;

public enum RemoteSettingsError {
    GeneralError
}
