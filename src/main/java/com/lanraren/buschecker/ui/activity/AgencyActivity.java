/*
 * Shows the agency list. onCreate waits for app initialisation, registers as a listener on the
 * provider's AgencyWebFetcher and asks for all agencies; the fetch callbacks then either fill the
 * list or put the error text in the empty view. Each row shows the name, the non-social contact
 * values one per line, and a circular logo when the agency has branding. onDestroy unregisters and
 * cancels, so the fetcher stops calling back into the finished activity.
 */
package com.lanraren.buschecker.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanraren.resources.R;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v3.Agency;
import com.lanraren.buschecker.datamodel.v3.AgencyPresence;
import com.lanraren.buschecker.datamodel.v3.AgencyReference;
import com.lanraren.buschecker.providers.AgencyWebFetcher;
import com.lanraren.buschecker.providers.AgencyWebFetcherListener;
import com.lanraren.buschecker.ui.agency.AgencyLogo;
import com.lanraren.ui.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Lists the operators the server names, each with its logo and the ways to contact it.
 */
public class AgencyActivity extends BaseActivity implements AgencyWebFetcherListener {

    AgencyWebFetcher agencyFetcher;
    ListView agencyListView;
    TextView emptyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agency_activity);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // be sure we have waited to initialize anything here
        MyApplication.instance.blockUntilInitialized();

        agencyListView = (ListView) findViewById(R.id.agency_list);
        emptyTextView = (TextView) findViewById(R.id.agency_list_empty);
        // While the list has no adapter or no rows, this text view is shown instead, and it is
        // where a fetch failure message appears.
        agencyListView.setEmptyView(emptyTextView);

        // A critical request takes the cached list while it is fresh.
        agencyFetcher = MyApplication.instance.getDataProvider().getAgencyWebFetcher();
        // Registered before the request is made, so a reply cannot arrive with no listener
        // attached.
        agencyFetcher.addAgencyWebFetcherListener(this);
        agencyFetcher.getAllAgencies(true);
    }

    @Override
    protected void onDestroy() {
        agencyFetcher.removeAgencyWebFetcherListener(this);
        agencyFetcher.Cancel();
        super.onDestroy();
    }

    @Override
    public void onAgenciesFetched(AgencyWebFetcher sender, ArrayList<Agency> allAgencies) {
        // Each successful fetch replaces the whole adapter with a new one over the given list.
        agencyListView.setAdapter(new ArrayAdapter<Agency>(this, R.layout.agency_list_item, allAgencies) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so every view in the row is set below on each call, including
                // in both logo branches.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.agency_list_item, parent, false);
                }
                Agency agency = getItem(position);
                ((TextView) convertView.findViewById(R.id.agency_name)).setText(agency.displayName);

                // Phone numbers, web pages and email addresses are linked by the view itself.
                ArrayList<String> contacts = new ArrayList<String>();
                if (agency.presences != null) {
                    for (AgencyPresence presence : agency.presences) {
                        // Twitter and Facebook presences are left out; the value of every other
                        // kind is shown as text.
                        if (presence.kind != AgencyPresence.PresenceKind.TWITTER && presence.kind != AgencyPresence.PresenceKind.FACEBOOK) {
                            contacts.add(presence.value);
                        }
                    }
                }
                ((TextView) convertView.findViewById(R.id.agency_contacts)).setText(TextUtils.join("\n", contacts));

                if (agency.branding != null) {
                    // AgencyLogo.forAgency takes an AgencyReference, so one is built from the
                    // agency's branding and display name.
                    AgencyReference reference = new AgencyReference();
                    reference.branding = agency.branding;
                    reference.displayName = agency.displayName;
                    AgencyLogo.loadLogo((ImageView) convertView.findViewById(R.id.icon),
                            convertView.findViewById(R.id.circular_fallback_icon),
                            agency.branding.logoUrl, AgencyLogo.LogoSize.CIRCULAR, AgencyLogo.forAgency(reference));
                } else {
                    ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
                    // A recycled row may still be loading or showing another agency's logo, so the
                    // pending load is cancelled and both the image and the fallback icon are
                    // cleared.
                    ImageLoader.getInstance().cancelDisplayTask(icon);
                    icon.setImageDrawable(null);
                    convertView.findViewById(R.id.circular_fallback_icon).setVisibility(View.GONE);
                }
                return convertView;
            }
        });
    }

    @Override
    public void onAgencyFetchFailed(AgencyWebFetcher sender, String message) {
        // This text only shows while the list is empty, so a failure after a successful fetch
        // leaves the existing rows in place.
        emptyTextView.setText(message);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            // The toolbar home button behaves like Back.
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
