/*
 * Callback that receives the fetcher and the non-empty list of system alerts it fetched.
 */
package com.lanraren.buschecker.providers.fat;

import com.lanraren.buschecker.datamodel.v2.SystemAlert;

import java.util.List;

public interface FATSystemAlertsWebFetcherListener {
    public void didFetchSystemAlerts(FATSystemAlertsWebFetcher fetcher, List<SystemAlert> alerts);

}
