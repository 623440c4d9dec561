/*
 * Concrete application for this edition: it supplies DefaultTransitDataProvider, the application
 * id and AgencyActivity, and overrides checkMigration. checkMigration fetches remote config and
 * then, on success or error alike, decides from the config values and a private "migration"
 * preferences file whether to launch MigrationActivity from the given activity.
 */
package com.lanraren.buschecker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanraren.buschecker.config.FirebaseConfigFetcher;
import com.lanraren.buschecker.config.RemoteSettingsError;
import com.lanraren.buschecker.config.RemoteSettingsListener;
import com.lanraren.buschecker.providers.DefaultTransitDataProvider;
import com.lanraren.buschecker.providers.TransitDataProvider;
import com.lanraren.buschecker.ui.activity.AgencyActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class TravelWestBusCheckerApplication extends MyApplication {

    @Override
	protected TransitDataProvider getTransitDataProvider(Context context) { return new DefaultTransitDataProvider(context); }

	@Override
	public String getApplicationId() {
		return "com.lanraren.buscheckerwest";
	}

	@Override
	public Class getAgencyActivityClass() { return AgencyActivity.class; }

    public Activity migrationActivity;

    @Override
    public void checkMigration(final Activity activity) {
        // Keeps the last activity passed in; the dialog decision itself uses the activity captured
        // by the listener.
        migrationActivity = activity;

        RemoteSettingsListener settingsListener = new RemoteSettingsListener() {
            @Override
            public void onSuccess() {
                showMigrationDialogIfDue(activity);
            }

            @Override
            public void onError(RemoteSettingsError error) {
                showMigrationDialogIfDue(activity);
            }
        };

        // Try to ensure we have the latest values from remote config
        FirebaseConfigFetcher.getInstance().fetch(settingsListener);
    }

    private void showMigrationDialogIfDue(Activity activity) {
        FirebaseRemoteConfig configStore = FirebaseRemoteConfig.getInstance();

        long dialogId = configStore.getLong("twbc_deprecation_dialog_id");
        long displayFrequencyDays = configStore.getLong("twbc_deprecation_dialog_displayFrequencyDays");

        SharedPreferences sharedPreferences = getSharedPreferences("migration", MODE_PRIVATE);
        long lastSeenDialogId = sharedPreferences.getLong("last_seen_dialog_id", -1);
        long nextShowTime = sharedPreferences.getLong("next_show_time", 0);

        boolean showDialog;

        // Shows when the display interval has passed or the remote dialog id differs from the last
        // one seen; the stored default of -1 makes the first check differ from any id. Example: a
        // frequency of 7 days sets the next time to now plus 604,800,000 ms.
        if (System.currentTimeMillis() > (nextShowTime) || lastSeenDialogId != dialogId) {
            showDialog = true;

            // Update next show time - convert days to milliseconds...
            nextShowTime = System.currentTimeMillis() + (displayFrequencyDays * 24 * 60 * 60 * 1000);

            sharedPreferences.edit().
                    putLong("next_show_time", nextShowTime).
                    putLong("last_seen_dialog_id", dialogId).commit();
        } else {
            showDialog = false;
        }

        // A dialog id of 0 stops the launch, though the times above are still saved.
        if ((dialogId == 0) == false && showDialog) {
            Intent intent = new Intent(this, MigrationActivity.class);
            activity.startActivity(intent);
        }
    }
}
