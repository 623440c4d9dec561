/*
 * Copies the launching intent's data URI and any extras into a new ValidationActivity intent,
 * starts it in a new task, then finishes so this activity never stays on screen.
 */
package com.lanraren.buschecker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GeoUriEntryPointActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //finish immediate passing on any geo intents to ValidationActivity
        Intent mainAcivity = getIntent();
        Intent validationActivity = new Intent(this, ValidationActivity.class);
        //copy extras
        if (mainAcivity.getExtras() != null) validationActivity.putExtras(mainAcivity.getExtras());
        //copy data
        validationActivity.setData(mainAcivity.getData());
        validationActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(validationActivity);
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent() returns the newest delivery rather
        // than the one the activity was created with.
        setIntent(intent);
    }
}
