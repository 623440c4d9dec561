/*
 * Lists the journeys from the journey planner's latest response. A header shows the departure time
 * and both endpoints, and a footer holds new- and return-journey buttons plus optional warnings,
 * source and attributions. Views are found and wired in onCreateView, but their text is filled in
 * onResume from the current request and response. Tapping a journey stores it as the planner's
 * selected journey, switches the session to its journey source and opens the transit map.
 * clearData switches the session back to its near-location source and clears the planner's
 * results.
 */
package com.lanraren.buschecker.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.journey.JourneyPlanner;
import com.lanraren.buschecker.journey.TransitSession;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequest;
import com.lanraren.buschecker.datamodel.v2.DirectionsResponse;
import com.lanraren.buschecker.datamodel.v2.Journey;
import com.lanraren.buschecker.ui.activity.DirectionsRequestActivity;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.buschecker.ui.adapter.JourneyListAdapter;
import com.lanraren.buschecker.markers.SpanTagHandler;
import com.lanraren.resources.R;
import com.lanraren.ui.FragmentBase;

import java.util.List;

public class DirectionsResponseBrowserFragment extends FragmentBase {

    private static final String TAG  = DirectionsResponseBrowserFragment.class.getSimpleName();
    private TextView fromTextView;
    private TextView toTextView;
    private TextView departureTimeTextView;
    private ListView journeyListView;
    private TextView warningsTextView;
    private JourneyListAdapter adapter;
    /**
     * One tag handler is shared by both HTML fields parsed in onResume.
     */
    private SpanTagHandler tagHandler = new SpanTagHandler();
    private TextView attributionsTextView;
    private ViewGroup sourceLayout;
    private TextView sourceTextView;

    /**
     * Static so that the static clearData can reach the shared session without a fragment
     * instance.
     */
    private static TransitSession getDataSource() {
        return MyApplication.instance.getDataSource();
    }

    private static JourneyPlanner getDataModel() {
        return getDataSource().getJourneyPlanner();
    }

    /**
     * Static so other screens can reset planner state; it switches the location source first and
     * then clears the results.
     */
    public static void clearData() {
        getDataSource().setNearLocationSource();
        getDataModel().clearResults();
    }

    /**
     * The adapter receives this list once, when the view is created.
     */
    private List<Journey> getJourneys() {
        return getDataModel().getResponse().journeys;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Declares that this fragment takes part in the activity's options menu.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.directions_response_browser_fragment, container,
                false);

        journeyListView = (ListView) view.findViewById(R.id.journeyListView);
        View headerView = inflater.inflate(
                R.layout.directions_response_list_header, journeyListView, false);
        departureTimeTextView = (TextView) headerView.findViewById(R.id.departureTimeTextView);
        fromTextView = (TextView) headerView.findViewById(R.id.fromTextView);
        toTextView = (TextView) headerView.findViewById(R.id.toTextView);

        View footerView = inflater.inflate(
                R.layout.directions_response_list_footer, journeyListView, false);

        Button newJourneyButton = (Button) footerView.findViewById(R.id.newJourneyButton);
        newJourneyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(DebugFlags.enabled){
                    Log.d(TAG, "newJourneyButton onClickNoData");
                }
                // Both footer buttons open the request activity with CLEAR_TOP, which closes any
                // activities above an existing instance; the extra tells it whether to start a new
                // journey or a return journey.
                Intent intent = new Intent(getActivity(), DirectionsRequestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("NEW_JOURNEY", true);
                startActivity(intent);
            }
        });
        Button returnJourneyButton = (Button) footerView.findViewById(R.id.returnJourneyButton);
        returnJourneyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(DebugFlags.enabled){
                    Log.d(TAG, "returnJourneyButton onClickNoData");
                }
                Intent intent = new Intent(getActivity(), DirectionsRequestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("RETURN_JOURNEY", true);
                startActivity(intent);
            }
        });

        warningsTextView = (TextView) footerView.findViewById(R.id.warningsTextView);
        sourceTextView = (TextView) footerView.findViewById(R.id.sourceTextView);
        attributionsTextView = (TextView) footerView.findViewById(R.id.attributionsTextView);
        sourceLayout = (ViewGroup) footerView.findViewById(R.id.sourceLayout);

        adapter = new JourneyListAdapter(getActivity(), getJourneys());

        // Header and footer are added before setAdapter, which older platform versions require.
        journeyListView.addHeaderView(headerView);
        journeyListView.addFooterView(footerView);
        journeyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index,
                                    long arg3) {
                // Positions include the header and footer rows, so taps on them are ignored; the
                // wrapped adapter returns the journey for the raw index.
                if (index < ((ListView) adapterView).getHeaderViewsCount()
                        || index >= adapterView.getCount() - ((ListView) adapterView).getFooterViewsCount()) {
                    //clicked on header or footer
                } else {

                    // With one header row, tapping the first journey gives index 1, and the
                    // header-wrapping adapter maps that to journey 0.
                    Object selectedItem = adapterView.getAdapter().getItem(index);
                    Journey journey = (Journey) selectedItem;
                    // The journey is stored in the shared planner and the session is switched to
                    // its journey source before the map activity starts with UpdateJourney set.
                    getDataModel().setJourney(journey);
                    getDataSource().setJourneySource();
                    Intent intent = new Intent(getActivity(), TransitMapActivity.class);
                    // CLEAR_TOP together with NEW_TASK reuses an existing map activity and closes
                    // anything stacked above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("UpdateJourney", true);
                    startActivity(intent);
                }
            }
        });

        journeyListView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Filled in on every resume rather than once at creation, so the header and footer reflect
        // the request and response current at that moment.
        DirectionsRequest request = getDataModel().getRequest();
        DirectionsRequest.JourneyDisplayTime displayJourneyTime = request.getDisplayJourneyTime(getActivity());
        departureTimeTextView.setText(displayJourneyTime.displayStr);

        fromTextView.setText(request.origin.name);
        toTextView.setText(request.destination.name);

        DirectionsResponse response = getDataModel().getResponse();
        // Each optional footer section is hidden when its text is null or empty, because
        // TextUtils.isEmpty treats both the same way; for the source, the whole layout including
        // its label is hidden.
        if (TextUtils.isEmpty(response.warningsHTML)) {
            warningsTextView.setVisibility(View.GONE);
        } else {
            warningsTextView.setVisibility(View.VISIBLE);
            // No image getter is given, so custom tags in the HTML go to the shared tag handler.
            warningsTextView.setText( Html.fromHtml(response.warningsHTML, null, tagHandler));
        }
        if (TextUtils.isEmpty(response.sourceName)) {
            sourceLayout.setVisibility(View.GONE);
        } else {
            sourceLayout.setVisibility(View.VISIBLE);
            sourceTextView.setText(response.sourceName);
        }
        if (TextUtils.isEmpty(response.attributionsHTML)) {
            attributionsTextView.setVisibility(View.GONE);
        } else {
            attributionsTextView.setVisibility(View.VISIBLE);
            attributionsTextView.setText(Html.fromHtml(response.attributionsHTML, null, tagHandler));
        }
    }
}
