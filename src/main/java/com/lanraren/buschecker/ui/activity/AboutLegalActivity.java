/*
 * Shows a single screen of legal notices: it sets the layout, configures the action bar, and puts
 * the notice string returned by the library call into its only text view.
 */
package com.lanraren.buschecker.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.lanraren.resources.R;
import com.lanraren.ui.BaseActivity;

/**
 * Legal (licensing) information and notices for open source software
 */
public class AboutLegalActivity extends BaseActivity
{
    TextView legalTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutlegalactivity);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeButtonEnabled(true);

        legalTextView = (TextView)findViewById(R.id.about_legal);

        // load them into the view.
        String legalNotice = com.google.android.gms.common.GoogleApiAvailability.getInstance().getOpenSourceSoftwareLicenseInfo(this);
        legalTextView.setText(legalNotice);
    }
}
