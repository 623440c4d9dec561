/*
 * Declares a calendar type that has no fields or methods.
 */
package com.lanraren.buschecker.datamodel.v2;

public class TransitCalendar
{
}
