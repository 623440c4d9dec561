package com.lanraren.buschecker.datamodel.v2;

import com.google.a.a.c;

/**
 * Serialized as "0" to "2", matching getValue.
 */
public enum DirectionsResponseStatusErrorCodes {

  @c(a="0")
  Unset(0),
  @c(a="1")
  ServerUnavailable(1),
  @c(a="2")
  ServerError(2);

  private final int value;
  private DirectionsResponseStatusErrorCodes(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

}
