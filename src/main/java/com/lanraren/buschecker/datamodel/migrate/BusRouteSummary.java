/*
 * Summarises one route at a stop: id, names, colours, descriptions and a centre point stored as
 * two doubles and returned as a LatLng.
 */
package com.lanraren.buschecker.datamodel.migrate;

import com.google.android.gms.maps.model.LatLng;

public class BusRouteSummary {

  public String id;

  public String lineName;
  public String operatorName;

  public String lineColor;
  public String lineTextColor;

  public String description;
  public String destAtStop;

  public double centrePointLat;
  public double centrePointLng;

  /**
   * A null id or line name becomes "", so name comparisons never meet null from this constructor.
   */
  public BusRouteSummary(String id, String lineName) {
    if (lineName!=null) {
      this.lineName = lineName;
    } else {
      this.lineName = "";
    }

    if (id!=null) {
      this.id = id;
    } else {
      this.id = "";
    }

  }

  public LatLng getCentrePoint(){
    return new LatLng(centrePointLat, centrePointLng);
  }

}
