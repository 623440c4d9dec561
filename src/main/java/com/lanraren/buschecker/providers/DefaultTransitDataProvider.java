/*
 * Fallback transit provider that supplies no custom list adapter, sign layout or stop flag images,
 * and limits route summaries to the configured coverage areas.
 */
package com.lanraren.buschecker.providers;

import android.content.Context;
import android.text.TextUtils;

import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.datamodel.v2.TransitStopRouteHint;
import com.lanraren.buschecker.ui.adapter.TransitRoutesAdapter;
import com.lanraren.buschecker.ui.viewgroup.BusSignLayout;

import java.util.ArrayList;

public class DefaultTransitDataProvider extends TransitDataProvider {

    public DefaultTransitDataProvider(Context context) {
        super(context);
    }


    @Override
    public TransitRoutesAdapter getBusRoutesListAdapter(Context context, ArrayList<TransitStopRouteHint> dataItems) {
        // Null stands for no provider-specific adapter, so callers must handle it.
        return null;
    }

    @Override
    public BusSignLayout getBusSignLayout(Context context, TransitStop stop) {
        return null;
    }

    /**
     * Returns -1 to mean no flag image; the cut-off variant below does the same.
     */
    @Override
    public int getResourceIDForBusStopFlag(TransitStop item) {
        return -1;
    }


    @Override
    public int getResourceIDForBusStopFlagCutOff(TransitStop item) {
        return -1;
    }

    @Override
    public BusRouteSummaryWebFetcher getNewBusRouteSummaryWebFetcher()
    {
        BusRouteSummaryWebFetcher f = super.getNewBusRouteSummaryWebFetcher();
        // Setting this turns on the coverage-area filter in BusRouteSummaryWebFetcher.
        f.filterResultsToProviderArea = this;
        return f;
    }

    @Override
    public String getDisplayCodeForBusStop(TransitStop stop) {
        // Prefers smsCode, then additionalCode, and otherwise returns the empty string. For
        // example, with smsCode empty and additionalCode "A1", the result is "A1".
        String name = "";
        if(!TextUtils.isEmpty(stop.smsCode))
        {
            name = stop.smsCode;
        }
        else if(!TextUtils.isEmpty(stop.additionalCode))
        {
            name = stop.additionalCode;
        }
        return name;

    }


}
