/*
 * Shows a notice whose title, body, button text, link and dismiss option all come from remote
 * config. It reports to analytics when the notice is shown, when its button is pressed and when it
 * is dismissed, each time with the config's dialog id. The upgrade button opens the configured
 * link. Whether the user may leave depends on a boolean read in onCreate, which both onClick and
 * onBackPressed check.
 */
package com.lanraren.buschecker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanraren.buscheckerwest.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class MigrationActivity extends Activity implements View.OnClickListener {

    private TextView titleView;
    private TextView bodyView;
    private View dismissButton;
    private Button upgradeButton;

    /**
     * Obtained in the constructor, before onCreate reads from it.
     */
    private FirebaseRemoteConfig remoteConfig;
    private String upgradeUrl;
    private boolean dismissable;

    private Bundle analyticsParams;

    public MigrationActivity() {
        super();

        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_migration);

        titleView = (TextView) findViewById(R.id.title);
        bodyView = (TextView) findViewById(R.id.body);
        upgradeButton = (Button) findViewById(R.id.upgrade_button);
        dismissButton = findViewById(R.id.dismiss);

        upgradeUrl = remoteConfig.getString("twbc_deprecation_dialog_buttonURL");
        titleView.setText(remoteConfig.getString("twbc_deprecation_dialog_title"));
        // Literal backslash-n sequences in the config text become real line breaks.
        bodyView.setText(remoteConfig.getString("twbc_deprecation_dialog_bodyText").replace("\\n", System.getProperty("line.separator")));
        upgradeButton.setText(remoteConfig.getString("twbc_deprecation_dialog_buttonTitle"));
        dismissable = remoteConfig.getBoolean("twbc_deprecation_dialog_hasDismissButton");

        // GONE removes the button from the layout when dismissing is not allowed.
        dismissButton.setVisibility(dismissable ? View.VISIBLE : View.GONE);
        dismissButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);

        // Shared by all three analytics events, so each one carries the same dialog id.
        analyticsParams = new Bundle();
        long dialogId = remoteConfig.getLong("twbc_deprecation_dialog_id");
        analyticsParams.putLong("dialog_id", dialogId);

        FirebaseAnalytics.getInstance(this).logEvent("twbc_deprecation_dialog_shown", analyticsParams);
    }

    @Override
    public void onClick(View view) {

        if (view == upgradeButton) {
            Uri uri = Uri.parse(upgradeUrl);
            Intent intent = new Intent();
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Nothing can open the link; the dialog stays shown.
            }

            FirebaseAnalytics.getInstance(this).logEvent("twbc_deprecation_dialog_pressed", analyticsParams);
        }
        else if (view == dismissButton && dismissable) {
            finish();

            FirebaseAnalytics.getInstance(this).logEvent("twbc_deprecation_dialog_dismiss", analyticsParams);
        }
    }

    @Override
    public void onBackPressed() {
        // Logged on every back press, whichever branch follows.
        FirebaseAnalytics.getInstance(this).logEvent("twbc_deprecation_dialog_dismiss", analyticsParams);

        if (dismissable) {
            super.onBackPressed();
        }
        else {
            // When the notice cannot be dismissed, back leaves the app instead of returning. From
            // API 16 the whole task affinity is finished; older versions finish the activity held
            // in the application's migrationActivity field and then this one.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                finishAffinity();
            } else {
                ((TravelWestBusCheckerApplication)MyApplication.instance).migrationActivity.finish();
                finish();
            }
        }
    }
}
