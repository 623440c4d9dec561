package com.lanraren.buschecker.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanraren.core.R;

import java.util.List;

/**
 * Shows each history string in its own row.
 */
public class RecentHistoryAdapter extends ArrayAdapter<String> {
    public RecentHistoryAdapter(Context context, List<String> historyString) {
        super(context, 0, historyString);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String historyString = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Reuses recycled rows and inflates a new one only when none is available.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_search_recent_history, parent, false);
        }

        // Lookup view for data population
        TextView recentSearch = (TextView) convertView.findViewById(R.id.search_history_text);

        // Populate the data into the template view using the data object
        recentSearch.setText(historyString);

        // Return the completed view to render on screen
        return convertView;
    }
}
