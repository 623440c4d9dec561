/*
 * Shows a list dialog of actions for a chosen place: get directions to it or show it on the
 * transit map. One shared instance builds the dialog from a PlaceSearchResult, converting a geo
 * point into such a result when needed. The directions choice starts a journey-planner request
 * with the place as destination, saves the data source and opens the directions screen; the map
 * choice opens the transit map with the place serialized as JSON. Either choice may also record
 * the query in search history.
 */
package com.lanraren.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraren.resources.R;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v3.GeoLocation;
import com.lanraren.buschecker.datamodel.v3.PlaceSearchResult;
import com.lanraren.buschecker.markers.GeoUriParser;
import com.lanraren.buschecker.storage2.SearchHistory;
import com.lanraren.buschecker.ui.activity.DirectionsRequestActivity;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.google.android.gms.maps.model.LatLng;

public class UnifiedSearchDialog {
    private static UnifiedSearchDialog instance;

    /**
     * Title and icon resource ids for one row of the action list.
     */
    public class ActionOption {
        public final int titleRes;
        public final int iconRes;

        public ActionOption(Integer titleRes, Integer iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * Order matters: index 0 is directions and index 1 the map action, matching the switch in the
     * click listener.
     */
    final ActionOption[] options = new ActionOption[] {
            new ActionOption(R.string.unified_search_place_option_directions, R.drawable.ic_directions_black_60dp),
            new ActionOption(R.string.unified_search_place_option_show_on_map, R.drawable.pin_240)
    };

    private UnifiedSearchDialog() { }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static UnifiedSearchDialog getInstance() {
        if(instance == null)
            instance = new UnifiedSearchDialog();

        return instance;
    }

    public void showPlaceOptions(final Context context, GeoUriParser.GeoPoint point) {
        // A geo point carries no query, so nothing is added to history.
        showSearchOptions(context, toSearchResult(point), false, null);
    }

    public void showSearchOptions(final Context context, final PlaceSearchResult result, final boolean addToHistory, final String query) {
        // getView is overridden to fill each row's text and icon itself, so the adapter's default
        // text binding is not used; convertView is reused when the list supplies one.
        ArrayAdapter<ActionOption> adapter = new ArrayAdapter<ActionOption>(context, R.layout.item_dialog_unified_search_action, 0, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_unified_search_action, parent, false);

                // lookup view for data population
                TextView tvQuery = (TextView) convertView.findViewById(R.id.search_option);

                // populate the data into the template view using the data object
                tvQuery.setText(context.getResources().getText(getItem(position).titleRes));

                // lookup view for data population
                ImageView ivIcon = (ImageView) convertView.findViewById(R.id.option_icon);

                // populate the data into the template view using the data object
                ivIcon.setImageDrawable(context.getResources().getDrawable(getItem(position).iconRes));

                // return the completed view to render on screen
                return convertView;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(true)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                setDirections(context, null, result);
                                break;

                            case 1:
                                openMapForPlace(context, result);
                                break;
                        }

                        // History is updated only after an option is chosen, not when the dialog
                        // is cancelled.
                        if (addToHistory)
                            SearchHistory.getInstance().addQuery(query);
                    }
                });

        // Without a name the dialog shows no title.
        if(result.name != null)
            builder.setTitle(result.name);

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    private void openMapForPlace(Context context, PlaceSearchResult result) {
        PlacePoint placePoint = toPlacePoint(result);

        Intent intent = new Intent(context, TransitMapActivity.class);
        intent.setAction(context.getResources().getString(R.string.intent_action_autocompletion_selected));
        // The PlacePoint travels as JSON under intent_extra_data_key, written with PlacePoint's
        // polymorphic Gson, alongside the action read from a string resource.
        intent.putExtra("intent_extra_data_key", PlacePoint.getPolymorphicGson().toJson(placePoint));
        context.startActivity(intent);
    }

    private void setDirections(Context context, PlaceSearchResult origin, PlaceSearchResult destination) {
        // A fresh request is created before the places are set, and the data source is saved
        // before the directions screen starts. The only caller passes a null origin, so only the
        // destination is filled.
        MyApplication.instance.getDataSource().getJourneyPlanner().createRequest();

        if(destination != null)
            MyApplication.instance.getDataSource().getJourneyPlanner().getRequest().destination = this.toPlacePoint(destination);

        if(origin != null)
            MyApplication.instance.getDataSource().getJourneyPlanner().getRequest().origin = this.toPlacePoint(origin);

        MyApplication.instance.getDataSource().save();

        // After starting the directions screen the context is cast to TransitMapActivity to reset
        // its search, so this path expects to be shown from that activity.
        Intent intent = new Intent(context, DirectionsRequestActivity.class);
        context.startActivity(intent);

        ((TransitMapActivity)context).resetSearch();
    }

    /**
     * Copies the label and coordinates; primary code and locality are left unset.
     */
    private PlaceSearchResult toSearchResult(GeoUriParser.GeoPoint point) {
        PlaceSearchResult result = new PlaceSearchResult();
        result.name = point.label;
        result.location = new GeoLocation();
        result.location.lat = point.latitude;
        result.location.lng = point.longitude;

        return result;
    }

    private PlacePoint toPlacePoint(PlaceSearchResult searchResult) {
        // Needs location to be non-null, since lat and lng are read directly.
        return new PlacePoint(searchResult.primaryCode, searchResult.name, new LatLng(searchResult.location.lat, searchResult.location.lng), searchResult.locality);
    }

}
