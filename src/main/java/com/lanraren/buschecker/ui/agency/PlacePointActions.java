/*
 * Offers actions on a place or stop: a dialog to plan a journey from or to it or to pick one of
 * its routes, a screen with its details, and a helper that packs a chosen route into an Intent.
 * Journey planning goes through the application's shared JourneyPlanner, which planRoute resets
 * and fills before starting the directions screen. The route chooser hands the picked route to the
 * caller's RouteChosenListener as an Intent from routeInfoToIntent. It also leaves the stop in
 * TransitMapActivity's static pending fields.
 */
package com.lanraren.buschecker.ui.agency;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanraren.app.R;
import com.lanraren.android.common.util.TypeUtils;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.TransitRouteInfo;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.datamodel.v2.TransitStopRouteHint;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.buschecker.journey.JourneyPlanner;
import com.lanraren.buschecker.ui.activity.DirectionsRequestActivity;
import com.lanraren.buschecker.ui.activity.PlacePointInfoActivity;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;

import java.util.ArrayList;

public class PlacePointActions {
    /**
     * Receives the Intent from routeInfoToIntent, carrying the picked route's name and id.
     */
    public interface RouteChosenListener {
        public void onRouteChosen(Intent data);
    }

    private static JourneyPlanner getTripState() {
        return MyApplication.instance.getDataSource().getJourneyPlanner();
    }
    /**
     * castOrNull yields null for anything that is not a TransitStop, so any other place gives
     * false.
     */
    public static boolean isBusStopWithRti(PlacePoint stop) {
        TransitStop transitStop = TypeUtils.castOrNull(stop, TransitStop.class);
        return transitStop != null && transitStop.isRtiEnabled() && VehicleTypes.Bus == transitStop.getStopMode();
    }

    /**
     * Home stops never get the route button, nor do stops without live info or without route
     * hints.
     */
    protected static boolean hasRouteHints(PlacePoint stop) {
        TransitStop transitStop = TypeUtils.castOrNull(stop, TransitStop.class);
        return transitStop != null && !transitStop.isHome() && transitStop.isRtiEnabled()
                && transitStop.routeHints != null && transitStop.routeHints.size() > 0;
    }

    public static void showPlaceOptions(final Activity activity, final PlacePoint stop, final RouteChosenListener listener) {
            // A null activity or place shows nothing.
            if (activity == null || stop ==null) return;
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.plan_from_to_here_choice, null);
            final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();

            String name = stop.getNicknameOrName();

            TextView title = (TextView) view.findViewById(R.id.placepoint_title);
            if (!TextUtils.isEmpty(name)) {
                title.setText(name);
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }
            Button routesButton = (Button) view.findViewById(R.id.placepoint_info_button_route_maps);
            if (hasRouteHints(stop)) {
                routesButton.setVisibility(View.VISIBLE);
                routesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each button dismisses the dialog before acting, so it does not stay
                        // behind the next screen or dialog.
                        dialog.dismiss();
                        showRouteChooser(activity, TypeUtils.castOrNull(stop, TransitStop.class), listener);
                    }
                });
            } else {
                routesButton.setVisibility(View.GONE);
            }

            Button routeFrom = (Button) view.findViewById(R.id.placepoint_info_button_plan_from_here);
            routeFrom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Passing null for one end leaves that end as createRequest set it up; only
                    // the given place is filled in.
                    planRoute(activity, stop, null);

                }
            });

            Button routeTo = (Button) view.findViewById(R.id.placepoint_info_button_plan_to_here);
            routeTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    planRoute(activity, null, stop);

                }
            });

            dialog.show();
    }

    private static void planRoute(Activity activity, PlacePoint origin, PlacePoint destination) {
        // Starts a fresh request on the shared planner, dropping any earlier origin and
        // destination, before the chosen end is set.
        getTripState().createRequest();
        if (destination != null) getTripState().getRequest().destination = destination;
        if (origin != null) getTripState().getRequest().origin = origin;
        getTripState().updateActiveDirection();
        activity.startActivity(new Intent(activity, DirectionsRequestActivity.class));
    }

    public static void showRouteChooser(Context context, TransitStop stop, final RouteChosenListener listener) {
        if (context == null || stop == null || stop.routeHints == null) return;
            // Static fields share the stop with TransitMapActivity without passing it through an
            // Intent; they are set even if the user then cancels the dialog.
            TransitMapActivity.pendingStop = stop;
            TransitMapActivity.pendingStopId = stop.primaryCode;
        // Hints without a routeInfo are skipped, so the list can be shorter than routeHints or
        // even empty.
        ArrayList<TransitRouteInfo> routeInfos = new ArrayList<TransitRouteInfo>(stop.routeHints.size());
            for (TransitStopRouteHint hint : stop.routeHints) {
                if (hint.routeInfo!=null) {
                    routeInfos.add(hint.routeInfo);
                }
            }
            // ArrayAdapter fills text1 in each row from the TransitRouteInfo's toString.
            final ArrayAdapter<TransitRouteInfo> adapter = new ArrayAdapter<>(
                    context,
                    R.layout.route_selection_dialog_list_item,
                    android.R.id.text1,
                    routeInfos);
            new AlertDialog.Builder(context)
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            TransitRouteInfo item = adapter.getItem(which);
                            // The listener must be non-null by the time a row is tapped.
                            listener.onRouteChosen(routeInfoToIntent(item));
                        }
                    })
                    .setTitle(context.getResources().getString(R.string.choose_route))
                    .create()
                    .show();
    }

    public static void setLegacyBusStopboard(boolean isLegacy) {
        SharedPreferences prefs = MyApplication.instance.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("show_legacy_bus_stopboard", isLegacy);
        // apply writes to disk in the background, while the in-memory preferences see the value at
        // once.
        edit.apply();
    }

    public static void openPlaceInfo(Activity activity, PlacePoint stop) {
        if (stop != null) {
            Intent intent = new Intent(activity, PlacePointInfoActivity.class);
            intent.putExtra("placepoint", stop);
            // Request code 5001 identifies this result in the calling activity's onActivityResult.
            activity.startActivityForResult(intent, 5001);

            if (stop instanceof TransitStop) {
                // The stop-board event is logged only for TransitStop instances, after the screen
                // has been started.
                com.google.firebase.analytics.FirebaseAnalytics.getInstance(activity).logEvent("stop_board_open", null);
            }
        }
    }

    public static Intent routeInfoToIntent(TransitRouteInfo routeInfo) {
        Intent bundle = new Intent();
        // Extras are keyed "RouteName" and "RouteID", and routeInfo must not be null.
        bundle.putExtra("RouteName", routeInfo.lineName);
        bundle.putExtra("RouteID", routeInfo.routeID);
        return bundle;
    }
}
