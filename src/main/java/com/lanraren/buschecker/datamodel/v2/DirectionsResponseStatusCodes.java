package com.lanraren.buschecker.datamodel.v2;

import com.google.a.a.c;

/**
 * Serialized as "0" to "3", matching getValue.
 */
public enum DirectionsResponseStatusCodes {

  @c(a="0")
  Unset(0),
  @c(a="1")
  OK(1),
  @c(a="2")
  Warnings(2),
  @c(a="3")
  Errors(3);

  private final int value;
  private DirectionsResponseStatusCodes(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }


}
