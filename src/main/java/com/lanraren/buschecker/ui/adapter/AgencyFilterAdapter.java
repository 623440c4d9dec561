package com.lanraren.buschecker.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraren.buschecker.datamodel.v3.AgencyReference;
import com.lanraren.buschecker.ui.agency.AgencyLogo;
import com.lanraren.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Agency checklist with an "All" row at position 0; the agency for position n is at index n-1 of
 * the backing list.
 */
public class AgencyFilterAdapter extends ArrayAdapter {

    public interface AgencyFilterListener{
        void onAgenciesSelected(List<AgencyReference> selectedAgencies);
    }

    private List<AgencyReference> agencies;
    private ArrayList<AgencyReference> selectedAgencies;
    private int layoutResId;
    private AgencyFilterListener listener = null;

    @Override
    public Object getItem(int position) {
        return getAgency(position);
    }

    public AgencyFilterAdapter(Context context, int layoutResId, List<AgencyReference> agencies, List<AgencyReference> selectedAgencies) {
        super(context, layoutResId, agencies);
        this.agencies = agencies;
        // A null selection means everything is selected; the list is copied so toggles never
        // change the caller's list.
        this.selectedAgencies = new ArrayList<AgencyReference>(selectedAgencies == null ? agencies : selectedAgencies);
        this.layoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(layoutResId, null, false);

            CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.list_item_checkbox);
            // The listener is attached only once, when the row is inflated; it reads the tag set
            // during binding, so recycled rows act on their current agency.
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // See where this came from. Depending on that we
                    // either toggle the record or add/remove all of them
                    AgencyReference checkboxRecord = (AgencyReference)v.getTag();

                    if(checkboxRecord != null){
                        if(((CheckBox) v).isChecked()){
                            selectedAgencies.add(checkboxRecord);
                        }else{
                            selectedAgencies.remove(checkboxRecord);
                        }
                    }else{
                        // The "All" row clears the selection and refills it only when checked, so
                        // unchecking it deselects every agency.
                        selectedAgencies.clear();
                        if(((CheckBox) v).isChecked()) {

                            // Select all checkboxes
                            selectedAgencies.addAll(agencies);

                        }
                    }

                    if(listener!=null){
                        // The listener receives the adapter's live list, not a copy, so later
                        // toggles change it.
                        listener.onAgenciesSelected(selectedAgencies);
                    }

                    // Redraws all rows so the "All" box and the agency boxes stay in step.
                    notifyDataSetChanged();
                }
            });

        }

        AgencyReference agencyRecord = getAgency(position);

        if(agencyRecord != null){

            ((TextView)convertView.findViewById(R.id.agency_name)).setText(agencyRecord.displayName);

            // Set up the checkbox with a record so we can identify
            CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.list_item_checkbox);
            checkbox.setTag(agencyRecord);
            // Checked state is set on every bind because a recycled checkbox keeps the state of
            // its previous row.
            checkbox.setChecked(selectedAgencies.contains(agencyRecord));

            // Set up the image viewer to display the logo from the agency
            ImageView logoImageView = (ImageView) convertView.findViewById(R.id.icon);
            logoImageView.setVisibility(View.VISIBLE);

            // Set up circle text view fallback icon for downloaded icon
            TextView circleTextView = (TextView) convertView.findViewById(R.id.circular_fallback_icon);


            AgencyLogo.loadLogo(
                    logoImageView,
                    circleTextView,
                    agencyRecord.branding.logoUrl,
                    AgencyLogo.LogoSize.CIRCULAR,
                    AgencyLogo.forAgency(agencyRecord));
        }else{
            // A null agency represents an "all" setting
            ((TextView)convertView.findViewById(R.id.agency_name)).setText(R.string.search_result_route_filter_all_companies_option);

            // Hide the agency logo for all
            ImageView logoImageView = (ImageView) convertView.findViewById(R.id.icon);
            logoImageView.setVisibility(View.GONE);
            // The tag is cleared so a recycled row does not carry the previous agency.
            logoImageView.setTag(null);

            AgencyLogo.hideLogo(convertView);

            // Set up the checkbox with null to identify others
            CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.list_item_checkbox);
            checkbox.setTag(null);

            // Ensure the "all" resets the listed selected when all are selected
            checkbox.setChecked(selectedAgencies.size() == agencies.size());

        }

        return convertView;
    }


    /**
     * Get the agency associated with this position so we can
     * bind data to it
     */
    public AgencyReference getAgency(int position){
        if(position == 0) return null; // Represents "All"
        // Shifted by one because position 0 is the "All" row.
        return (AgencyReference)super.getItem(position-1);
    }

    @Override
    public int getCount() {
        // Add 1 to include the "all" contruct which is placed before everything
        return super.getCount()+1;
    }

    public void setFilterListener(AgencyFilterListener listener){
        this.listener = listener;
    }

}
