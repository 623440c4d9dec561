/*
 * Status of a directions response: the overall code, an error code and an error message.
 */
package com.lanraren.buschecker.datamodel.v2;

public class DirectionsResponseStatus {

  public DirectionsResponseStatusErrorCodes errorCode;
  public String errorMessage;
  public DirectionsResponseStatusCodes statusCode;

}
