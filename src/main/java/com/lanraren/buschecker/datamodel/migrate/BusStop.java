/*
 * Models a stop read from JSON with Gson, plus its route summaries and display flags.
 * BusStopFromJsonObject maps the JSON onto the fields, takes the id from the atcoCode key, then
 * drops routes whose line names repeat. DISTANCE_ORDER sorts stops by their distance to the user,
 * as the shared UserLocationTracker measures it from getLocation. Two stops are equal when their
 * ids match or, failing that, when both carry the same non-empty additionalCode.
 */
package com.lanraren.buschecker.datamodel.migrate;

import android.location.Location;

import com.lanraren.buschecker.storage2.UserLocationTracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONObject;

public class BusStop {

  /**
   * Each comparison asks the tracker for both distances at that moment, so the order follows the
   * user's location at sort time; equal distances compare as 0.
   */
  public static final Comparator<BusStop> DISTANCE_ORDER =
          new Comparator<BusStop>() {
            @Override
            public int compare(BusStop stopA, BusStop stopB) {
              float stopADistanceToUserInMetres = UserLocationTracker.getInstance().distanceToUser(stopA.getLocation());
              float stopBDistanceToUserInMetres = UserLocationTracker.getInstance().distanceToUser(stopB.getLocation());

              if (stopADistanceToUserInMetres < stopBDistanceToUserInMetres){
                return -1;
              } else if (stopADistanceToUserInMetres > stopBDistanceToUserInMetres){
                return 1;
              } else {
                return 0;
              }
            }
          };

  public String id;
  public String additionalCode;
  public String stopIndicator;
  public String name;
  public String name_alt;
  public String nickname;
  public String smsCode;
  public String localityName;
  public double lat;
  public double lng;
  public int stopMode;
  public String direction;
  public String towards;
  public int bearing;
  public boolean isClosed;
  public int faStopType;
  public String extraInfo;
  public int timeToNextStoppoint;

  public boolean isDepartureStop;
  public boolean isFirstFave;
  public boolean isLastFave;
  /**
   * Starts null, unlike services, which starts as an empty list.
   */
  public ArrayList<String> favoriteRouteNames = null;

  public int arrivalsProviders;

  public ArrayList<BusRouteSummary> services = new ArrayList<>();

  public Integer relativeTimeAtStop = null;

  public BusStop(){

  }

  /**
   * Returns null when the JSON fails to parse, when atcoCode is missing, blank or "null" in any
   * case, or on any exception while reading it; e.g. an atcoCode of "  " or "NULL" gives null.
   */
  public static BusStop BusStopFromJsonObject(Gson gson, JSONObject json) {
    BusStop stop = null;

    try {
      // Gson maps matching keys onto the public fields, working from the JSONObject's string form.
      stop = gson.fromJson(json.toString(), BusStop.class);
    } catch (JsonSyntaxException e){
      return stop;
    }

    try {
      String stopID = json.getString("atcoCode");
      if (stopID==null ||
              stopID.equalsIgnoreCase("null") ||
              stopID.trim().length()<1) return null;
      else stop.id = new String(stopID);

    } catch (Exception e) { return null; }

    // Must run after Gson has filled services, since it filters that list.
    stop.trimDuplicateLineNamesFromServices();

    return stop;
  }

  public Location getLocation(){
    // The provider string is empty; only latitude and longitude are set, which is all the distance
    // comparison needs.
    Location loc = new Location("");
    loc.setLatitude(this.lat);
    loc.setLongitude(this.lng);
    return loc;
  }

  /**
   * Keeps list order and the first route of each name; e.g. routes named "12", " 12 " and "12A"
   * become "12" and "12A", because " 12 " trims to a case-insensitive match.
   */
  public void trimDuplicateLineNamesFromServices(){
    ArrayList<BusRouteSummary> updatedServices = new ArrayList<BusRouteSummary>();
    for (BusRouteSummary route : services){
      if (servicesListContainsLineName(updatedServices, route.lineName)==false){
        updatedServices.add(route);
      }
    }
    services = updatedServices;
  }

  /**
   * Treats a null line name as "", as BusRouteSummary's constructor stores "" instead of null.
   */
  boolean servicesListContainsLineName(ArrayList<BusRouteSummary> servicesToTest, String lineName){
    for (BusRouteSummary route : servicesToTest){
      String routeName = (route.lineName == null) ? "" : route.lineName.trim();
      if (routeName.equalsIgnoreCase((lineName == null) ? "" : lineName.trim())){
        return true;
      }
    }
    return false;
  }


  @Override
  public int hashCode() {

    final int prime = 31;
    int result = 1;
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    // additionalCode is left out: stops with the same id are equal whatever their codes.

    return result;
  }

  @Override
  public boolean equals(Object obj) {

    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    BusStop other = (BusStop) obj;

    boolean same = false;

    // A matching id is enough; the codes are compared only when the ids are missing or differ.
    if (this.id!=null && other.id!=null && this.id.equals(other.id)) same = true;

    if (!same) {
      // Null or empty codes never make two stops equal; e.g. ids "A" and "B" with codes "X" and
      // "X" are equal.
      if (additionalCode!=null && other.additionalCode!=null && additionalCode.length()>0 && other.additionalCode.length()>0){
        if (this.additionalCode.equals(other.additionalCode)) same = true;
      }
    }

    return same;
  }

}
