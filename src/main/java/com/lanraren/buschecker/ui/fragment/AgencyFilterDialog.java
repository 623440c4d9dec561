package com.lanraren.buschecker.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.k;
import android.support.v7.app.e;
import android.view.View;
import android.widget.ListView;

import com.lanraren.resources.AppResources;
import com.lanraren.buschecker.datamodel.v3.AgencyReference;
import com.lanraren.buschecker.ui.adapter.AgencyFilterAdapter;

import java.util.List;

/**
 * Dialog listing agencies with checkboxes for filtering route results. Callers must set agencies,
 * selected agencies and the listener before the dialog is built, because c only reads the fields
 * at that point.
 */
public class AgencyFilterDialog extends k {
    private static final String logTag = AgencyFilterDialog.class.getSimpleName();
    private List<AgencyReference> agencies;
    private AgencyFilterAdapter adapter;
    private List<AgencyReference> selectedAgencies;
    private AgencyFilterAdapter.AgencyFilterListener filterListener;

    @Override
    public Dialog c(Bundle savedInstanceState) {
        View v = this.j().getLayoutInflater().inflate(AppResources.Layout2.fragment_agency_filter_list, null);
        AgencyFilterAdapter listAdapter = new AgencyFilterAdapter(i(), AppResources.Layout2.fragment_route_search_agency_filter_list_item, agencies, selectedAgencies);
        // The listener goes to this local adapter only; the adapter field is never assigned, so a
        // later setFilterListener call does not reach the list shown here.
        listAdapter.setFilterListener(filterListener);

        ListView listView = (ListView)v.findViewById(AppResources.Id.agency_filter_list);
        listView.setAdapter(listAdapter);

        return new e.a_2(j())
                .a(AppResources.Strings.search_result_route_filter_heading)
                .a(AppResources.Strings.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .b(v).b();
    }

    @Override
    public void c() {
        super.c();
        // Drops the listener when the view is torn down so the dialog does not keep the owning
        // fragment reachable.
        filterListener = null;
    }

    public void setAgencies(List<AgencyReference> agencies) {
        this.agencies = agencies;
    }

    public void setFilterListener(AgencyFilterAdapter.AgencyFilterListener filterListener) {
        this.filterListener = filterListener;
        // The adapter may be null here, so the listener is only pushed on when it exists.
        if (adapter != null) {
            adapter.setFilterListener(filterListener);
        }
    }

    public void setSelectedAgencies(List<AgencyReference> selectedAgencies) {
        this.selectedAgencies = selectedAgencies;
    }
}
