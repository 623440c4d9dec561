/*
 * Fills the about screen from MyApplication's values, after waiting for the application to finish
 * initializing, and offers a button to the legal notices screen.
 */
package com.lanraren.buschecker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanraren.resources.R;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.ui.BaseActivity;

/**
 * Show some information about the app
 */
public class AboutActivity extends BaseActivity
{
    TextView appBlurbTextView;
    TextView versionTextView;
    TextView betaTextView;
    TextView adSupportedTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutactivity);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeButtonEnabled(true);

        // be sure we have waited to initialize anything here
        MyApplication.instance.blockUntilInitialized();

        // Views are wired only after blockUntilInitialized returns, because populateViews reads
        // the version, description and advert setting from MyApplication.instance.
        initViews();
        populateViews();
    }

    void initViews()
    {
        this.appBlurbTextView = (TextView)findViewById(R.id.about_appbblurb);
        // Lets links embedded in the blurb text respond to taps.
        this.appBlurbTextView.setMovementMethod(LinkMovementMethod.getInstance());

        this.versionTextView = (TextView)findViewById(R.id.about_appversion);
        this.betaTextView = (TextView)findViewById(R.id.about_appbeta);
        this.adSupportedTextView = (TextView)findViewById(R.id.about_ad_supported);
    }

    void populateViews()
    {
        versionTextView.setText(MyApplication.instance.getVersionNameFriendly(true));

        // With no product description, the line is hidden rather than left blank.
        if (MyApplication.instance.getProductDescription() != null) {
            betaTextView.setText(MyApplication.instance.getProductDescription());
        }
        else {
            betaTextView.setVisibility(View.GONE);
        }

        // The advert notice is shown only when adverts are enabled.
        adSupportedTextView.setVisibility(MyApplication.instance.getShouldShowAdverts() ? View.VISIBLE : View.GONE);

        // An empty author string in the resources hides the author row entirely.
        if (getResources().getString(R.string.about_author).isEmpty()) {
            findViewById(R.id.about_appauthor).setVisibility(View.GONE);
        }

        // additional license info button
        Button licenseInfoButton = (Button)findViewById(R.id.additional_license_info);
        // Opens AboutLegalActivity on top of this screen; the intent carries no extras.
        licenseInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // show the legal notices activity
                Intent i = new Intent(AboutActivity.this, AboutLegalActivity.class);
                startActivity(i);
            }
        });
    }
}
