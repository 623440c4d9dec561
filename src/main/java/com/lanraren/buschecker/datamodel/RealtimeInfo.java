/*
 * Groups a source name with the arrivals and messages it returned; the fields are final, but the
 * list passed in is stored as given, so later changes to it show through.
 */
package com.lanraren.buschecker.datamodel;

import java.util.ArrayList;

public class RealtimeInfo {

  public final String sourceName;
  public final TransitArrivals arrivalsInfo;
  public final ArrayList<BaseMessage> messages;

  public RealtimeInfo(String sourceName,
                      TransitArrivals arrivalsInfo,
                      ArrayList<BaseMessage> messages){
    this.sourceName = sourceName;
    this.arrivalsInfo = arrivalsInfo;
    this.messages = messages;
  }

}
