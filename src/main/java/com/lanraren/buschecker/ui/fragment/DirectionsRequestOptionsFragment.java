/*
 * Shows the journey planner's current request options in an animated expandable list and saves
 * them through RequestOptionsStore each time the fragment pauses. Which groups are open is also
 * kept, as a set of group indices stored as strings in a private preferences file. That set is
 * written on pause and read back in onCreateView once the adapter is in place. The options object
 * given to the adapter is fetched from the same shared planner request that is saved on pause.
 */
package com.lanraren.buschecker.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequestOptions;
import com.lanraren.buschecker.storage2.RequestOptionsStore;
import com.lanraren.buschecker.ui.adapter.DirectionsOptionsAdapter;
import com.lanraren.resources.R;
import com.lanraren.ui.FragmentBase;
import com.idunnololz.widgets.AnimatedExpandableListView;

import java.util.HashSet;
import java.util.Set;

public class DirectionsRequestOptionsFragment extends FragmentBase {
    private DirectionsOptionsAdapter adapter;
    private AnimatedExpandableListView expandableListView;

    /**
     * Fetched from the application-wide data source on each call, so the adapter and the save on
     * pause both use the request the planner currently holds.
     */
    private DirectionsRequestOptions getRequestOptions() {
        return MyApplication.instance.getDataSource().getJourneyPlanner().getRequest().options;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.directions_request_options_fragment, container,
                false);

        expandableListView = (AnimatedExpandableListView) view.findViewById(R.id.list);
        // Group taps are handled here so that expanding and collapsing animate; returning true
        // stops the list from also doing its own plain toggle.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView listView, View view, int groupPosition, long id) {
                if (expandableListView.isGroupExpanded(groupPosition)) {
                    expandableListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    expandableListView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });

        adapter = new DirectionsOptionsAdapter(getActivity(), getRequestOptions());
        expandableListView.setAdapter(adapter);

        // Must run after setAdapter, because restoring checks indices against
        // adapter.getGroupCount().
        restoreExpandedGroups();

        return view;
    }

    @Override
    public void onPause() {
        // Options are saved before the superclass pause runs.
        RequestOptionsStore.save(getActivity(), getRequestOptions());

        saveExpandedGroups();
        super.onPause();
    }

    private void saveExpandedGroups() {
        SharedPreferences prefs = getActivity().getSharedPreferences("directions_request_options", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putStringSet("expanded_groups", collectExpandedGroups());
        // commit writes synchronously to the same file and key that restoreExpandedGroups reads.
        edit.commit();
    }

    private void restoreExpandedGroups() {
        SharedPreferences prefs = getActivity().getSharedPreferences("directions_request_options", Context.MODE_PRIVATE);

        boolean expandedGroup = false;
        // Null when nothing has been saved yet, for example on first use.
        Set<String> expandedGroups = prefs.getStringSet("expanded_groups", null);
        if (expandedGroups != null) {
            for (String item : expandedGroups) {
                Integer groupIndex = Integer.valueOf(item);
                if (groupIndex != null) {
                    // A stored index that is no longer valid is skipped; with 4 groups, a saved
                    // "5" is ignored.
                    if (groupIndex < adapter.getGroupCount()) {
                        expandableListView.expandGroup(groupIndex);
                        expandedGroup = true;
                    }
                }
            }
        }

        //ensure at the least the first item is expanded
        if (!expandedGroup && adapter.getGroupCount() > 0) {
            // Reached when no stored index was applied, either because none was saved or because
            // every saved index was out of range.
            if (!expandableListView.isGroupExpanded(0)) {
                expandableListView.expandGroup(0);
            }
        }
    }

    private Set<String> collectExpandedGroups() {
        HashSet<String> expandedGroups = new HashSet<String>();
        // Checks every group in turn; with groups 0 and 2 open this yields {"0", "2"}.
        for (int groupIndex = 0;groupIndex<adapter.getGroupCount(); groupIndex++) {
            if (expandableListView.isGroupExpanded(groupIndex)) {
                expandedGroups.add(String.valueOf(groupIndex));
            }
        }
        return expandedGroups;
    }
}
