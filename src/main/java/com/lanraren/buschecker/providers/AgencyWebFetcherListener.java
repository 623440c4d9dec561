/*
 * Callbacks for an AgencyWebFetcher; the sender argument lets one listener tell several fetchers
 * apart.
 */
package com.lanraren.buschecker.providers;

import com.lanraren.buschecker.datamodel.v3.Agency;

import java.util.ArrayList;

public interface AgencyWebFetcherListener {

    void onAgenciesFetched(AgencyWebFetcher sender, ArrayList<Agency> allAgencies);
    void onAgencyFetchFailed(AgencyWebFetcher sender, String message);
}
