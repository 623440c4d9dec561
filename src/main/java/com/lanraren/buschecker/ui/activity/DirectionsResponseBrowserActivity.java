/*
 * Hosts DirectionsResponseBrowserFragment and makes both Up and Back leave through onBackPressed,
 * which first clears the fragment's static data.
 */
package com.lanraren.buschecker.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lanraren.resources.R;
import com.lanraren.buschecker.ui.fragment.DirectionsResponseBrowserFragment;
import com.lanraren.ui.BaseActivity;

/**
 * Browse the routes returned for a directions request
 */
public class DirectionsResponseBrowserActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directions_response_browser_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new DirectionsResponseBrowserFragment()).commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.directions_response_browser_menu, menu);

        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Starts false; every branch below assigns it, so the value returned comes from the branch
        // taken.
        boolean handled = false;

        int id = item.getItemId();

        // the Home/Up button goes back
        switch (id)
        {
            // Up is routed through onBackPressed so the same cleanup runs as for the back key.
            case android.R.id.home:
                handled = true;
                onBackPressed();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onBackPressed()
    {
        // any cleanup on back button press out of this activity
        DirectionsResponseBrowserFragment.clearData();
        // clearData runs before the superclass closes the activity, so the data is already gone
        // when the previous screen shows.
        super.onBackPressed();
    }
}
