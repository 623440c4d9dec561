/*
 * Base activity that reports each start and stop to Google Analytics and asks the application for
 * its tracker on creation.
 */
package com.lanraren.ui;

import android.content.Context;
import android.os.Bundle;

import com.lanraren.buschecker.MyApplication;

public class BaseActivity extends android.support.v7.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.instance.getAppTracker(); // called only for its side effect
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Start and stop reports are paired across onStart and onStop, bracketing the time the
        // activity is visible.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance((Context) this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        com.google.android.gms.analytics.GoogleAnalytics.getInstance((Context) this).reportActivityStop(this);
    }
}
