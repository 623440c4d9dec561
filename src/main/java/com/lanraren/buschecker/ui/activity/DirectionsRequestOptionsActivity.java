/*
 * Hosts DirectionsRequestOptionsFragment, created only on a fresh start, and supplies the options
 * menu and Up handling.
 */
package com.lanraren.buschecker.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lanraren.resources.R;
import com.lanraren.buschecker.ui.fragment.DirectionsRequestOptionsFragment;
import com.lanraren.ui.BaseActivity;

/**
 * Let user edit the options of a directions request.
 */
public class DirectionsRequestOptionsActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directions_request_options_activity);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new DirectionsRequestOptionsFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.directions_request_options_menu, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Starts true so the Up case reports the item as handled; the default branch overwrites it
        // with the superclass result.
        boolean handled = true;

        int id = item.getItemId();

        // the Home/Up button goes back
        switch (id)
        {
            case android.R.id.home:
                // Up behaves exactly like the back button.
                onBackPressed();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
