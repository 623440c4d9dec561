/*
 * Checks the launch URI for a support command, saves it in SupportPreferences, then restarts the
 * app at ValidationActivity in a new task and finishes itself. Any URI other than the "support"
 * host with that path, or no URI at all, goes straight to ValidationActivity.
 */
package com.lanraren.buschecker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.lanraren.buschecker.storage2.SupportPreferences;

/**
 * Support Launch check activity.
 * Checks whether the launch URI carries a support action (a "support" host with the path
 * "reset_firebase"), then passes through to ValidationActivity.
 */
public class SupportLaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            // data is null when the activity is launched without a URI, which skips straight to
            // the hand-off below.
            String host = data != null ? data.getHost() : null;
            if ("support".equals(host)) {
                String path = data.getPath();
                if (path != null && !path.isEmpty()) {
                    // URI paths usually start with "/", so "/reset_firebase" becomes
                    // "reset_firebase". A path like "/reset_firebase/x" does not match.
                    if (path.charAt(0) == '/') {
                        path = path.substring(1);
                    }
                    if (path.equals("reset_firebase")) {
                        SupportPreferences.setBoolean(this, "reset_firebase", true);
                        SupportPreferences.setBoolean(this, "force_reinitialise", true);
                    }
                }
            }
        }

        Intent appInfo = new Intent(this, ValidationActivity.class);
        // NEW_TASK with CLEAR_TASK discards the existing task, so ValidationActivity becomes its
        // root.
        appInfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(appInfo);
        // finishAffinity needs API 16; older versions finish only this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current; the support check itself runs only in onCreate.
        setIntent(intent);
    }
}
