/*
 * Runs the app's startup steps as one chain and reports a single outcome through InitCallback. The
 * order is: a Google Play Services check, remote settings (asynchronous), billing, favorites, the
 * data provider check, the user settings database check, and a Fabric setup with keys from remote
 * settings. Each step passes its result to a matching on...Complete method, which either stops the
 * chain or starts the next step. Any failure calls listener.onComplete(false, message) and nothing
 * after it runs. The listener is stored by initialize and read by every later step, so initialize
 * must come first.
 */
package com.lanraren.buschecker.markers;

import android.util.Log;

import com.lanraren.common.R;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.android.billing.BillingManager;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.config.RemoteSettingsError;
import com.lanraren.buschecker.config.RemoteSettingsListener;
import com.lanraren.buschecker.config.RemoteSettingsManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AppInitializer {

    /**
     * Gets exactly one call per chain run: true with a null message on success, or false with a
     * message that can be shown to the user.
     */
    public interface InitCallback {
        void onComplete(boolean success, String errorMessage);
    }

    final private static String TAG = AppInitializer.class.getSimpleName();

    MyApplication app;
    /**
     * Set only in initialize and read on every failure branch and in finishInit, so it is null
     * until initialize has run.
     */
    InitCallback listener;

    BillingManager billing;

    RemoteSettingsManager remoteSettings;

    public AppInitializer(MyApplication app) {

        billing = null;
        remoteSettings = null;

        this.app = app;
    }

    public void initialize(final InitCallback listener) {
        if (DebugFlags.enabled) Log.i(TAG, "Initializer: BEGIN.");

        this.listener = listener;

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(app);
        // Without Play Services the chain ends here, before any network or storage work starts.
        if (ConnectionResult.SUCCESS != resultCode) {
            listener.onComplete(false, "Google Play Services not available.");
        } else {
            initRemoteSettings();
        }
    }

    void initRemoteSettings() {
        if (DebugFlags.enabled) Log.i(TAG, "Initializer: initRemoteSettings.");

        remoteSettings = RemoteSettingsManager.getInstance();

        // The chain continues only from this listener's callbacks. Every RemoteSettingsError
        // becomes the same error_getting_data string, so the error's details are not passed to the
        // caller.
        remoteSettings.initialise(app, new RemoteSettingsListener() {
            @Override
            public void onSuccess() {
                onRemoteSettingsComplete(true, null);
            }

            @Override
            public void onError(RemoteSettingsError error) {
                onRemoteSettingsComplete(false, app.getString(R.string.error_getting_data));
            }
        });
    }

    void onRemoteSettingsComplete(boolean success, String errorMessage) {

        if (DebugFlags.enabled) Log.i(TAG, "Initializer: onInitRemoteSettingsComplete.");

        if (!success)
            listener.onComplete(false, errorMessage);
        else
            initBilling();
    }

    void initBilling() {
        if (DebugFlags.enabled) Log.i(TAG, "Initializer: initBilling.");

        billing = BillingManager.getInstance(app, app.getBillingKey());
        // The restore result is only logged. The chain does not wait for it, and billing always
        // reports success on the next line.
        billing.restorePurchases(new BillingManager.SuccessCallback() {
            @Override
            public void onResult(boolean success) {
                if (DebugFlags.enabled) Log.i(TAG, "Billing System refreshed purchases.");
            }
        });

        onBillingComplete(true, null);
    }

    void onBillingComplete(boolean success, String errorMessage) {
        if (!success) {
            listener.onComplete(false, errorMessage);
        } else {
            initFavorites();
        }
    }

    void initFavorites() {
        if (DebugFlags.enabled) Log.i(TAG, "Initializer: initFavorites.");
        // This step does no work and always succeeds; it only keeps the chain's order.
        onFavoritesComplete(true, null);
    }

    void onFavoritesComplete(boolean success, String errorMessage) {
        if (!success) {
            listener.onComplete(false, errorMessage);
        } else {
            initDataProvider();
        }
    }

    void initDataProvider() {
        if (DebugFlags.enabled) Log.i(TAG, "Initializer: initDataProvider.");

        // This step only reads the provider's initialised flag; the provider has to be set up
        // before this point.
        if (app.getDataProvider().getIsInitialised()) {
            onDataProviderComplete(true, null);
        } else {
            onDataProviderComplete(false, "Sorry, but we failed to initializeAsync the data provider.   Please try re-installing the app.");
        }
    }

    void onDataProviderComplete(boolean success, String errorMessage) {
        if (!success) {
            listener.onComplete(false, errorMessage);
        } else {
            initUserSettings();
        }
    }

    void initUserSettings() {
        if (DebugFlags.enabled) Log.i(TAG, "Initializer: initPersistentUserSettings.");

        // The result of checkDatabase alone decides whether the last step runs.
        if (app.getDataSource().checkDatabase()) {
            onUserSettingsComplete(true, null);
        } else {
            onUserSettingsComplete(false, "Sorry, but we failed to initializeAsync the PersistentUserSettings.   Please try re-installing the app.");
        }
    }

    void onUserSettingsComplete(boolean success, String errorMessage) {
        if (!success) {
            listener.onComplete(false, errorMessage);
        } else {
            initFabric();
        }
    }

    /**
     * This is the only place the chain reports success.
     */
    void finishInit() {
        if (DebugFlags.enabled) Log.i(TAG, "Initializer: Complete.");

        listener.onComplete(true, null);
    }

    void initFabric(){
        // Reads the Twitter key and secret from remote settings. The chain reaches this step only
        // after remote settings have loaded successfully.
        MyApplication.instance.initFabricIfRequired(RemoteSettingsManager.getInstance().getSettings2().getTwitterKey(), RemoteSettingsManager.getInstance().getSettings2().getTwitterSecret());
        finishInit();
    }
}
