/*
 * Provider flags are distinct powers of two, so several fit in one int.
 */
package com.lanraren.buschecker.datamodel;

public class TransitArrivalsProviders {

  public static int TFL = 1;
  public static int TFL2 = 2;
  public static int NXB = 4;
  public static int FA = 8;

}
