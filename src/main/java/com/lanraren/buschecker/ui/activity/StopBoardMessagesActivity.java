/*
 * Shows the messages for one stop board by hosting StopBoardMessagesFragment, which receives the
 * "stop_board_id" intent extra as a fragment argument. The toolbar home button acts like Back.
 */
package com.lanraren.buschecker.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.lanraren.buschecker.ui.fragment.StopBoardMessagesFragment;
import com.lanraren.resources.R;
import com.lanraren.ui.BaseActivity;

public class StopBoardMessagesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop_board_messages_activity);

        // Added only on first creation. After recreation the fragment manager restores the
        // existing fragment with its arguments, so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            StopBoardMessagesFragment frag = new StopBoardMessagesFragment();
            Bundle args = new Bundle();
            args.putString("stop_board_id", getIntent().getStringExtra("stop_board_id"));
            frag.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, frag).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            // Home/up closes this screen through back navigation; every other item goes to the
            // base class.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }
}
