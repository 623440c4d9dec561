/*
 * Server error kinds; Gson maps the strings "0" to "2" onto these constants, and getValue returns
 * the same number as an int.
 */
package com.lanraren.buschecker.datamodel.v2;

import com.google.gson.annotations.SerializedName;

public enum DirectionsResponseStatusErrorCodes {

  @SerializedName("0")
  Unset(0),
  @SerializedName("1")
  ServerUnavailable(1),
  @SerializedName("2")
  ServerError(2);

  private final int value;
  private DirectionsResponseStatusErrorCodes(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

}
