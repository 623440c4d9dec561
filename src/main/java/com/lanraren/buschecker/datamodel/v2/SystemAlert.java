/*
 * Holds one system alert as an ID and its text.
 */
package com.lanraren.buschecker.datamodel.v2;

public class SystemAlert
{
    public String alertID;
    public String alertText;
}
