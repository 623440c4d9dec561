/*
 * Hands out new fetcher objects for alerts, routes, arrivals, place searches, route summaries,
 * route hints, agencies and app search. Each getNew or get call builds a fresh fetcher rather than
 * reusing one. It also supplies default stop sign drawables and a null sign layout, which
 * subclasses may override. Subclasses must provide the route list adapter and a stop's display
 * code. Provider settings such as the provider code and the route hint agency ID are read from
 * string resources.
 */
package com.lanraren.buschecker.providers;

import android.content.Context;
import android.text.TextUtils;

import com.lanraren.common.R;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.datamodel.v2.TransitStopRouteHint;
import com.lanraren.buschecker.providers.fat.FATAppSearchWebFetcher;
import com.lanraren.buschecker.providers.fat.FATPlacePointSearchWebFetcher;
import com.lanraren.buschecker.providers.fat.FATSystemAlertsWebFetcher;
import com.lanraren.buschecker.providers.fat.FATTransitAgencyWebFetcher;
import com.lanraren.buschecker.providers.fat.FATTransitArrivalsAPI2WebFetcher;
import com.lanraren.buschecker.providers.fat.FATTransitRouteInfoWebFetcher;
import com.lanraren.buschecker.providers.fat.FATTransitRouteWebFetcher;
import com.lanraren.buschecker.providers.fat.FATTransitStopRouteHintWebFetcher;
import com.lanraren.buschecker.ui.adapter.TransitRoutesAdapter;
import com.lanraren.buschecker.ui.viewgroup.RouteFilterLayout;

import java.util.ArrayList;

public abstract class TransitDataProvider {

    protected Context context;
    protected boolean initialised;

    public TransitDataProvider(Context context) {
        this.context = context;
    }

    public static String getProviderCode(Context context) {
        return context.getString(R.string.prodOptions_providerCode);
    }

    public boolean getIsInitialised() {
        return this.initialised;
    }

    /**
     * Only sets the flag read by getIsInitialised; a subclass may override this to do its own
     * setup.
     */
    public void initialise() {
        this.initialised = true;
    }

    /**
     * The default is null, so callers must handle a provider that supplies no sign layout.
     */
    public RouteFilterLayout getBusSignLayout(Context context, TransitStop transitStop) {
        return null;
    }

    final int gridLongRouteNameThreshold = 4;

    public int getBusRoutesGridLongRouteNameThreshold() {
        return gridLongRouteNameThreshold;
    }

    public abstract TransitRoutesAdapter getBusRoutesListAdapter(Context context, ArrayList<TransitStopRouteHint> routeHints);

    public abstract String getDisplayCodeForBusStop(TransitStop transitStop);

    public int getResourceIDForBusStopFlag(TransitStop transitStop) {
        return R.drawable.bus_stop_sign_1_blank;
    }

    public int getResourceIDForBusStopFlagCutOff(TransitStop transitStop) {
        return R.drawable.bus_stop_sign_1_cutoff_blank;
    }

    public FATSystemAlertsWebFetcher getNewSystemAlertsFetcher() {
        return new FATSystemAlertsWebFetcher(context);
    }

    public BusRouteWebFetcher getNewBusRouteWebFetcher() {
        return new FATTransitRouteWebFetcher(context);
    }

    /**
     * Built with the application instance rather than the provider's context.
     */
    public TransitArrivalsWebFetcher getNewTransitArrivalsWebFetcher() {
        return new FATTransitArrivalsAPI2WebFetcher(MyApplication.instance);
    }

    public PlacePointSearchFetcher getNewPlacePointSearchWebFetcher() {
        return new FATPlacePointSearchWebFetcher(context);
    }

    public BusRouteSummaryWebFetcher getNewBusRouteSummaryWebFetcher() {
        return new FATTransitRouteInfoWebFetcher(context);
    }

    /**
     * Reads the same resource that getRouteIdentifiersFetcher checks, so true here means that
     * method returns a fetcher.
     */
    public boolean hasRouteNames() {
        return (!TextUtils.isEmpty(context.getString(R.string.prodOptions_routeInfoFetcher_routeIdentifiersAgencyID)));
    }

    final int routeHintsLimit = 2;

    /**
     * Returns null when the agency ID resource is empty; otherwise routeHintsLimit, which is 2, is
     * passed to the new fetcher.
     */
    public BusRouteSummariesWebFetcher getRouteIdentifiersFetcher() {

        String agencyID = context.getString(R.string.prodOptions_routeInfoFetcher_routeIdentifiersAgencyID);

        if (!TextUtils.isEmpty(agencyID)) {
            return new FATTransitStopRouteHintWebFetcher(agencyID, context, routeHintsLimit);
        }

        return null;
    }

    final int agencyCacheHours = 24;

    /**
     * agencyCacheHours, which is 24, is passed to the new fetcher along with the context.
     */
    public AgencyWebFetcher getAgencyWebFetcher() {
        return new FATTransitAgencyWebFetcher(context, agencyCacheHours);
    }

    final int appSearchCacheHours = 1;

    /**
     * Same pattern as the agency fetcher, passing appSearchCacheHours, which is 1.
     */
    public AppSearchFetcher getAppSearchWebFetcher() {
        return new FATAppSearchWebFetcher(context, appSearchCacheHours);
    }
}
