package com.lanraren.buschecker.datamodel.v2;

import com.google.a.a.c;

public enum DirectionsRequestJourneyTimeModes {

  @c(a="0")
  DepartAfter(0),
  @c(a="1")
  ArriveBy(1);

  private final int value;
  private DirectionsRequestJourneyTimeModes(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

}
