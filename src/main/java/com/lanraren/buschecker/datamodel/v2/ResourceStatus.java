/*
 * Pairs a primary code with status text and a timestamp.
 */
package com.lanraren.buschecker.datamodel.v2;

import java.util.Date;

public class ResourceStatus {
    public String primaryCode;
    public String statusText;

    public Date timeStamp;

}
