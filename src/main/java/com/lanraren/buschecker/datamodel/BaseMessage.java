/*
 * Holds one message's subject, text and integer severity, plus the dates it applies between; the
 * severity constants rise from unset (0) to critical (3).
 */
package com.lanraren.buschecker.datamodel;

import java.util.Date;

public class BaseMessage {

  public String subject;
  public String message;

  public static final int SEVERITY_UNSET = 0;
  public static final int SEVERITY_INFORMATION = 1;
  public static final int SEVERITY_IMPORTANT = 2;
  public static final int SEVERITY_CRITICAL = 3;

  public int severity;

  public Date startDate;
  public Date endDate;

  public BaseMessage(){

  }

  public BaseMessage(int severity, String message){
    this.severity = severity;
    this.message = message;
  }

}
