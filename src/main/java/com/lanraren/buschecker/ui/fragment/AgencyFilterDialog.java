/*
 * Shows a dialog listing agencies for the user to pick from, built from data handed in through the
 * setters. The agencies, the current selection and the filter listener must all be set before the
 * dialog is created, because onCreateDialog reads those fields once to build a fresh list adapter.
 * Selection changes leave the dialog only through the listener given to that adapter. The OK
 * button carries nothing back and only closes the dialog. Detaching drops the listener, so a
 * dialog re-created afterwards needs setFilterListener called again.
 */
package com.lanraren.buschecker.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.lanraren.resources.R;
import com.lanraren.buschecker.datamodel.v3.AgencyReference;
import com.lanraren.buschecker.ui.adapter.AgencyFilterAdapter;

import java.util.List;

public class AgencyFilterDialog extends DialogFragment {
    private static final String logTag = AgencyFilterDialog.class.getSimpleName();
    private List<AgencyReference> agencies;
    private AgencyFilterAdapter adapter;
    private List<AgencyReference> selectedAgencies;
    private AgencyFilterAdapter.AgencyFilterListener filterListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = this.getActivity().getLayoutInflater().inflate(R.layout.fragment_agency_filter_list, null);
        // The adapter takes the list references as they are at this moment, so calling setAgencies
        // or setSelectedAgencies after creation swaps the fields but not what this adapter shows.
        AgencyFilterAdapter listAdapter = new AgencyFilterAdapter(getContext(), R.layout.fragment_route_search_agency_filter_list_item, agencies, selectedAgencies);
        listAdapter.setFilterListener(filterListener);

        ListView listView = (ListView)v.findViewById(R.id.agency_filter_list);
        listView.setAdapter(listAdapter);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.search_result_route_filter_heading)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No result is read here; by the time OK is pressed, choices have already
                        // been reported through the adapter's listener.
                        dialog.dismiss();
                    }
                })
                .setView(v).create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, a dialog rebuilt by the framework would hand its adapter a null listener and
        // report no selections.
        filterListener = null;
    }

    public void setAgencies(List<AgencyReference> agencies) {
        this.agencies = agencies;
    }

    public void setFilterListener(AgencyFilterAdapter.AgencyFilterListener filterListener) {
        // The stored listener is what the next onCreateDialog passes to the adapter it builds.
        this.filterListener = filterListener;
        if (adapter != null) {
            adapter.setFilterListener(filterListener);
        }
    }

    public void setSelectedAgencies(List<AgencyReference> selectedAgencies) {
        this.selectedAgencies = selectedAgencies;
    }
}
