/*
 * Activity base that finds its ListView lazily by android.R.id.list and attaches
 * android.R.id.empty, if present, as its empty view.
 */
package com.lanraren.ui;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListActivityBase extends BaseActivity {
    private ListView listView;

    protected ListView getListView() {
        if(listView == null) {
            listView = (ListView)findViewById(android.R.id.list);
            View viewEmpty = findViewById(android.R.id.empty);

            if((viewEmpty != null) && (listView != null)) {
                listView.setEmptyView(viewEmpty);
            }
        }

        return listView;
    }

    protected void setListAdapter(ListAdapter adapter) {
        // Needs the content view to contain android.R.id.list, else getListView() returns null.
        getListView().setAdapter(adapter);
    }
}
