/*
 * Describes one arrival row: line, destination, vehicle, server sort order and a real-time flag,
 * with the display text set from outside rather than computed from the other fields.
 */
package com.lanraren.buschecker.datamodel;

public class TransitArrival {

  private static final String LOG_TAG = TransitArrival.class.getSimpleName();

  public String tag = "";

  public static final String KEY_LOADING_CELL = "LOADING_CELL";
  public static final String KEY_NO_BUSES_CELL = "NO_BUSES_CELL";

  public String lineName;
  public String destination;
  public String vehicleID;

  public int serverSortOrder = 0;

  public boolean isRTI = false;

  public String hardCodedDisplayText = "";

  public String accessibilityDescription = "";

  public TransitArrival(){
    this.tag = "";
  }

  /**
   * Tag keeps its field default of an empty string here.
   */
  public TransitArrival(String ln, String dest){
    this.lineName = ln;
    this.destination = dest;
  }

  public TransitArrival(String ln, String dest, String tagStr){
    this(ln, dest);
    this.tag = tagStr;
  }

  @Override
  public String toString(){
    // A null line or destination prints as "null" through string concatenation.
    return this.lineName + " - " + this.destination + " " + getDisplayText();
  }

  public String getDisplayText() {

    return hardCodedDisplayText;
  }

  public boolean getIsRealTime() { return isRTI; }

}
