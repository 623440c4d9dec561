/*
 * Holds one stop board's arrivals together with the settings that came with them: interstitial,
 * auto-refresh and its duration, a no-data label and the board id. Two queries read each arrival's
 * real-time flag. One caches whether any arrival is real time; the other recomputes, on each call,
 * whether real-time and non-real-time arrivals are mixed.
 */
package com.lanraren.buschecker.datamodel;

import java.util.ArrayList;

public class TransitArrivals {

  public final ArrayList<TransitArrival> arrivals;
  public final boolean interstitialPermitted;
  public final boolean enableAutoRefresh;
  public final int autoRefreshDuration;
  public final String noDataLabel;
  public final String stopBoardId;

  /**
   * Null means not yet computed; once set, it is never recomputed, so later changes to the
   * arrivals list are not reflected.
   */
  private Boolean areAnyArrivalsRealtime;

  public TransitArrivals(ArrayList<TransitArrival> arrivals,
                         boolean interstitialPermitted,
                         boolean enableAutoRefresh,
                         int autoRefreshDuration,
                         String noDataLabel,
                         String stopBoardId
                         ){
    this.arrivals = arrivals;
    this.interstitialPermitted = interstitialPermitted;
    this.enableAutoRefresh = enableAutoRefresh;
    this.autoRefreshDuration = autoRefreshDuration;
    this.noDataLabel = noDataLabel;
    this.stopBoardId = stopBoardId;
  }

  public boolean getAreAnyArrivalsRealtime(){

    if (areAnyArrivalsRealtime == null){
      areAnyArrivalsRealtime = false;
      for (TransitArrival arrival : arrivals){
        if (arrival.getIsRealTime()) {
          areAnyArrivalsRealtime = true;
          break;
        }
      }
    }

    return areAnyArrivalsRealtime;
  }

  /**
   * An empty list or a list of only one kind gives false; e.g. one real-time and one non-real-time
   * arrival gives true.
   */
  public boolean getAreMixedPredictionTypes(){
    boolean hasRealtime = false;
    boolean hasPredicted = false;
    for (TransitArrival arrival : arrivals){
      if (arrival.getIsRealTime()) {
        hasRealtime = true;
      } else {
        hasPredicted = true;
      }
    }

    return hasRealtime && hasPredicted;
  }


}
