/*
 * Builds the app's Settings over the shared FirebaseConfigFetcher and tells a listener when they
 * are ready. initialise checks whether the currently active config already holds the app API key.
 * If it does, initialisation completes at once and the fetch only refreshes values in the
 * background. If not, completion waits for the fetch result. onInitialiseComplete marks the
 * manager initialised and forwards the result, and getSettings2 throws until that has happened.
 */
package com.lanraren.buschecker.config;

import android.content.Context;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;

public class RemoteSettingsManager {

    private static final String TAG = RemoteSettingsManager.class.getSimpleName();
    private static RemoteSettingsManager instance = null;
    private Settings settings;
    private FirebaseConfigFetcher remoteConfig;
    private final long timeoutMillis = 5000;
    volatile boolean initialised = false;

    /**
     * Static, so each initialise call replaces the listener that onInitialiseComplete notifies.
     */
    static RemoteSettingsListener listener;

    private RemoteSettingsManager() {
    }

    public static RemoteSettingsManager getInstance() {
        if (instance == null) {
            instance = new RemoteSettingsManager();
        }
        return instance;
    }

    public boolean isInitialised() {
        return initialised;
    }

    public Settings getSettings2() {
        if (!initialised)
            throw new RuntimeException("Error - must call Remote Settings initializeAsync() before getSettings()");
        else
            return this.settings;
    }

    public void initialise(final Context context, RemoteSettingsListener listenerToUse) {
        boolean fetchSettings = false;
        listener = listenerToUse;

        if (DebugFlags.enabled) {
            Log.i(TAG, "RemoteSettings: Initialise()... " );
        }

        try {
            settings = new Settings();

            remoteConfig = FirebaseConfigFetcher.getInstance();
            settings.setRemoteConfig(this.remoteConfig);

            //If no Firebase settings found, wait for the fetch before completing initialisation
            String apiKey = remoteConfig.getString(Settings.appApiKeySetting);
            if (apiKey == null || apiKey.isEmpty()) {
                fetchSettings = true;
            }
            // Copied into a final local so the anonymous listener can read it. When it is false,
            // the fetch's callbacks do nothing and the fetch just updates values.
            final boolean notifyOnResult = fetchSettings;
            remoteConfig.fetch(new RemoteSettingsListener() {
                @Override
                public void onSuccess() {
                    if (notifyOnResult) {
                        onInitialiseComplete(true);
                    }
                }

                @Override
                public void onError(RemoteSettingsError error) {
                    if (notifyOnResult) {
                        onInitialiseComplete(false);
                    }
                }
            });

            // With the key already present, initialisation succeeds before the fetch returns,
            // using the values active at this moment.
            if (!fetchSettings) {
                onInitialiseComplete(true);
            }

        } catch (Exception ex) {
            if (DebugFlags.enabled) {
                Log.e(TAG, "Tag Manager init error: " + ex.getMessage());
            }
            ex.printStackTrace();
            // Any exception while wiring the settings still completes initialisation, with an
            // error result.
            onInitialiseComplete(false);
        }
    }

    void onInitialiseComplete(boolean result) {
        if (DebugFlags.enabled) {
            Log.i(TAG, "RemoteSettings: OnInitialiseComplete with result: " + (result ? "True" : "false"));
        }
        // Set even when result is false, so getSettings2 returns the settings after a failed
        // initialisation too.
        RemoteSettingsManager.this.initialised = true;
        if (result) {
            listener.onSuccess();
        } else {
            listener.onError(RemoteSettingsError.GeneralError);
        }
    }

}
