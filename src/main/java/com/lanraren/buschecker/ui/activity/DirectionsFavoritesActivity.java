/*
 * Hosts DirectionsFavoritesFragment in the container view, configures the action bar, and inflates
 * the favourites menu.
 */
package com.lanraren.buschecker.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import com.lanraren.resources.R;
import com.lanraren.buschecker.ui.fragment.DirectionsFavoritesFragment;
import com.lanraren.ui.BaseActivity;

public class DirectionsFavoritesActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directions_favorites_activity);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // The fragment is created only on a fresh start; when savedInstanceState is non-null the
        // activity is being recreated, this step is skipped, and no second copy is built.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new DirectionsFavoritesFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.directions_favorites_menu, menu);

        return true;
    }
}
