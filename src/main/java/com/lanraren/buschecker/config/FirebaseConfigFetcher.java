/*
 * Fetches remote configuration through Firebase Remote Config for one shared instance, activates
 * it when the fetch checks pass, and notifies a RemoteSettingsListener. fetchConfig installs the
 * XML defaults once and picks a cache expiry. On a bad status it retries once with a forced fresh
 * fetch, and outcomes are logged to Firebase Analytics. The typed getters read the active values,
 * so they return defaults until a fetch has been activated.
 */
package com.lanraren.buschecker.config;

import android.os.Bundle;
import android.widget.Toast;

import com.lanraren.resources.R;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.storage2.SupportPreferences;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;

public class FirebaseConfigFetcher {

    private static FirebaseConfigFetcher instance = null;
    /**
     * Guards setDefaults so the XML defaults are applied only on this instance's first fetchConfig
     * call, not again on the retry or on later fetches.
     */
    private boolean defaultsLoaded = false;

    private FirebaseConfigFetcher() {
        this.firebaseConfig = FirebaseRemoteConfig.getInstance();
    }

    public static FirebaseConfigFetcher getInstance() {
        if (instance == null) {
            instance = new FirebaseConfigFetcher();
        }
        return instance;
    }

    private FirebaseRemoteConfig firebaseConfig;

    public void fetch(final RemoteSettingsListener listener) {
        fetchConfig(listener, false);
    }

    private void fetchConfig(final RemoteSettingsListener listener, final boolean isRetry) {
        if (!this.defaultsLoaded) {
            this.firebaseConfig.setDefaults(R.xml.fbrc_defaults);
            this.defaultsLoaded = true;
        }

        boolean resetFirebase = SupportPreferences.getBoolean2(MyApplication.instance, "reset_firebase", false);
        // Expiry is in seconds: 12 * 60 * 60 = 43,200, so a normal fetch may be served from a
        // cache up to twelve hours old. A pending reset_firebase flag or a retry passes 0 to ask
        // for fresh values.
        long expiry = (resetFirebase || isRetry) ? 0L : 12 * 60 * 60;

        firebaseConfig.fetch(expiry)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> result) {

                        if (result.isSuccessful()) {

                            FirebaseRemoteConfigInfo info = firebaseConfig.getInfo();

                            // The fetch counts as usable only when the last status equals -1 and
                            // the recorded fetch time is not -1; anything else goes to the error
                            // branch and may retry.
                            if (info.getLastFetchStatus() == -1 &&
                                    info.getFetchTimeMillis() != -1L) {

                                FirebaseAnalytics.getInstance(MyApplication.instance).logEvent("fbrc_fetch_ok", null);


                                // Activation comes before onSuccess so that reads made by the
                                // listener through the getters already see the new values.
                                firebaseConfig.activateFetched();

                                listener.onSuccess();

                                // Only a requested support reset clears the reset flag and shows
                                // the toast.
                                if (resetFirebase) {
                                    SupportPreferences.setBoolean(MyApplication.instance, "reset_firebase", false);
                                    Toast.makeText(MyApplication.instance, R.string.support_reset_firebase_success, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("fetch_status", firebaseConfig.getInfo().getLastFetchStatus());
                                bundle.putLong("fetch_time", firebaseConfig.getInfo().getFetchTimeMillis());
                                FirebaseAnalytics.getInstance(MyApplication.instance).logEvent("fbrc_fetch_error", bundle);

                                // Bail after one retry.
                                if (isRetry) {
                                    listener.onSuccess();
                                } else {
                                    // Recurses once with isRetry true, which forces a zero expiry;
                                    // the same listener is handed on, so the retry's outcome is
                                    // what notifies it.
                                    FirebaseConfigFetcher.this.fetchConfig(listener, true);
                                }
                            }
                        } else {
                            // A task that did not succeed still reports onSuccess. Its cause is
                            // logged by the failure listener below, which runs alongside this one.
                            listener.onSuccess();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Bundle bundle = new Bundle();
                        bundle.putString("exception", e.getClass().getName());
                        bundle.putInt("fetch_status", firebaseConfig.getInfo().getLastFetchStatus());
                        FirebaseAnalytics.getInstance(MyApplication.instance).logEvent("fbrc_fetch_error", bundle);
                    }
                });
    }

    /**
     * Protected getters used by Settings in the same package; each returns the currently active
     * value for key, defaults included.
     */
    protected String getString(String key) {
        return firebaseConfig.getString(key);
    }

    protected double getDouble(String key) {
        return firebaseConfig.getDouble(key);
    }

    protected Boolean getBoolean(String key) {
        return firebaseConfig.getBoolean(key);
    }

    protected long getLong(String key) {
        return firebaseConfig.getLong(key);
    }
}
