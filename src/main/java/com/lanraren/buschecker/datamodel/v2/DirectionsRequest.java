/*
 * Describes a journey-planning request: the origin and destination points, whether the time is a
 * departure or an arrival, the vehicle options and the result flags. Gson writes it to JSON and
 * reads it back using one date pattern. The journey time lives in one of two Date fields, chosen
 * by journeyTimeMode, and the active direction picks which end point the active-place accessors
 * read and write. getDisplayJourneyTime turns the mode and time into localised text.
 */
package com.lanraren.buschecker.datamodel.v2;

import android.content.Context;
import android.content.res.Resources;

import com.lanraren.resources.R;
import com.lanraren.buschecker.markers.TimeHelper;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class DirectionsRequest {

  public PlacePoint origin;
  public PlacePoint destination;

  public DirectionsRequestJourneyTimeModes journeyTimeMode;
  public Date departureTime;
  public Date arrivalTime;

  public DirectionsRequestOptions options;

  public boolean enableRouteGeometry = true;
  public boolean enableRealtimeResults = true;
  public boolean enableFareResults = false;

  /**
   * Transient, so toJson leaves it out and a request read by fromJson starts at none.
   */
  public transient ActiveDirection mActiveDirection = ActiveDirection.none;

  private static final long DEPART_NOW_MAX_DIFFERENCE_MINUTES = 5L;

  public static DirectionsRequest fromJson(String json){
    // Both directions use the same date pattern, so JSON from toJson reads back here.
    DirectionsRequest request = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().fromJson(json, DirectionsRequest.class);
    return request;
  }

  public String toJson(){
    String json = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create().toJson(this, DirectionsRequest.class);
    return json;
  }

  /**
   * Rejects missing end points, end points equal under PlacePoint.equals, and missing or empty
   * vehicle types; the times are not checked.
   */
  public boolean valid(){

    if (origin == null ||
        destination == null ||
        origin.equals(destination) ||
        options == null ||
        options.acceptableVehicleTypes == null ||
        options.acceptableVehicleTypes.size() < 1){

      return false;
    }

    return true;
  }

  public Date getJourneyTime(){
    // Any mode other than ArriveBy, including null, reads departureTime.
    return (journeyTimeMode == DirectionsRequestJourneyTimeModes.ArriveBy) ? arrivalTime : departureTime;
  }

  /**
   * Clears the other field, so only the time matching the mode is set; set journeyTimeMode first,
   * since changing the mode afterwards leaves the time in the field getJourneyTime no longer
   * reads.
   */
  public void setJourneyTime(Date journeyTime){
    if (journeyTimeMode == DirectionsRequestJourneyTimeModes.ArriveBy){
      this.arrivalTime = journeyTime;
      this.departureTime = null;
    } else {
      this.departureTime = journeyTime;
      this.arrivalTime = null;
    }
  }

  public ActiveDirection getActiveDirection(){
    return mActiveDirection;
  }

  public void setActiveDirection(ActiveDirection value){
    mActiveDirection = value;
  }

  public PlacePoint getActivePlacePoint(){
    // Only destination selects the destination; origin and none both map to the origin.
    return (ActiveDirection.destination == getActiveDirection()) ? destination : origin;
  }

  public void setActivePlacePoint(PlacePoint value){
    if (ActiveDirection.destination == getActiveDirection()) {
      destination = value;
    } else {
      origin = value;
    }
  }

  public JourneyDisplayTime getDisplayJourneyTime(Context context){

    String timeText = "";
    Resources resources = context.getResources();

    // Only DepartAfter is labelled departing; a null mode gets the arriving label.
    boolean isDepartureMode = DirectionsRequestJourneyTimeModes.DepartAfter == journeyTimeMode;

    timeText += (isDepartureMode) ? resources.getString(R.string.departing) : resources.getString(R.string.arriving);
    timeText += " ";

    Date journeyTime = getJourneyTime();

    // Times within a few minutes of now are shown as "now"
    boolean isNow = false;
    // E.g. a departure 3 minutes ahead gives the departing string, a space and the now string,
    // with isNow true; one 20 minutes ahead uses TimeHelper's formatted date or time instead.
    if (TimeHelper.minutesUntil(journeyTime) <= DEPART_NOW_MAX_DIFFERENCE_MINUTES){

      isNow = true;
      timeText += resources.getString(R.string.now);

    } else {

      timeText += TimeHelper.formatDateOrTime(journeyTime, false, context);

    }

    return new JourneyDisplayTime(timeText, isNow);

  }

  /**
   * A non-static inner class, so each instance holds a reference to the request that made it.
   */
  public class JourneyDisplayTime {

    public final String displayStr;
    public final boolean isNow;

    public JourneyDisplayTime(String displayStr, boolean isNow){
      this.displayStr = displayStr;
      this.isNow = isNow;
    }
  }

  public enum ActiveDirection {
    origin,
    destination,
    none
  }

}
