/*
 * Journey time modes; Gson reads and writes them as the strings "0" and "1", which match getValue.
 */
package com.lanraren.buschecker.datamodel.v2;

import com.google.gson.annotations.SerializedName;

public enum DirectionsRequestJourneyTimeModes {

  @SerializedName("0")
  DepartAfter(0),
  @SerializedName("1")
  ArriveBy(1);

  private final int value;
  private DirectionsRequestJourneyTimeModes(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

}
