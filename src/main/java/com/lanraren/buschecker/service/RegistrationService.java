/*
 * Registers the user's product details in the background. startRegistration packs the email, names
 * and opt-in flag into an Intent, and onStartCommand reads them back. It saves them to the app's
 * shared preferences and passes them to ProductRegistrar. Work happens only while the product is
 * not yet registered; otherwise the start is stopped at once.
 */
package com.lanraren.buschecker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.markers.ProductRegistrar;

public class RegistrationService extends Service {

    private final static String TAG = RegistrationService.class.getSimpleName();

    /**
     * Entry point for callers. These extra keys must match the ones read in onStartCommand, and
     * they are reused as the preference keys in saveUserPreferences.
     */
    public static void startRegistration(final Context context, final String email, final String forename, final String surname, final boolean optIn) {
        Intent service = new Intent(context, RegistrationService.class);
        service.putExtra("user_email", email);
        service.putExtra("user_forename", forename);
        service.putExtra("user_surname", surname);
        service.putExtra("user_optin", optIn);
        context.startService(service);
    }

    /**
     * apply() writes asynchronously, so this returns before the values reach disk. The details are
     * saved whatever the later registration result.
     */
    private void saveUserPreferences(final String email, final String forename, final String surname, final boolean optIn) {
        SharedPreferences preferences = MyApplication.instance.getPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("user_email", email);
        edit.putString("user_forename", forename);
        edit.putString("user_surname", surname);
        edit.putBoolean("user_optin", optIn);
        edit.apply();
    }

    /**
     * Checks the registration state again before starting. The listener ignores the result and
     * calls stopSelf() with no start id, so any outcome ends the whole service.
     */
    private void register(final String email, final String forename, final String surname, final boolean optIn) {
        if (!ProductRegistrar.isProductRegistered()) {
            final ProductRegistrar productRegistrar = new ProductRegistrar();
            Log.v(TAG, "about to register");
            productRegistrar.registerProduct(email, forename, surname, optIn, new ProductRegistrar.RegistrationListener() {
                @Override
                public void onRegistrationResult(final ProductRegistrar.RegistrationResult result) {
                    Log.v(TAG, "registration complete");
                    stopSelf();
                }
            });
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A registered product or an Intent without extras ends only this start. Missing names
        // default to empty strings and opt-in defaults to true.
        if (!ProductRegistrar.isProductRegistered() && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String email = extras.getString("user_email", "");
            String forename = extras.getString("user_forename", "");
            String surname = extras.getString("user_surname", "");
            boolean optIn = extras.getBoolean("user_optin", true);
            saveUserPreferences(email, forename, surname, optIn);
            register(email, forename, surname, optIn);
        } else {
            stopSelf(startId);
        }
        // The system will not restart the service after its process is killed, so an interrupted
        // registration is not retried automatically.
        return START_NOT_STICKY;
    }

}
