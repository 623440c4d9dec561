/*
 * A BaseMessage built from severity and text only; it adds no fields of its own.
 */
package com.lanraren.buschecker.datamodel;

public class ServiceMessage extends BaseMessage {

  public ServiceMessage(int severity, String message){
    super(severity, message);
  }
}
