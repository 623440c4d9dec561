/*
 * Holds a disruption's localised texts, an integer severity and the dates it covers.
 */
package com.lanraren.buschecker.datamodel.v2;

import java.util.Date;

public class Disruption {

  public String localizedSummary;
  public String localizedDescription;
  public String localizedAdditionalInfo;

  public int severity;

  public Date startDate;
  public Date endDate;

}
