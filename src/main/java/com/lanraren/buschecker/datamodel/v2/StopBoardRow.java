/*
 * Plain data for one stop-board row: route and note labels, time labels, vehicle and platform
 * details, and an accessibility description, with a groupID.
 */
package com.lanraren.buschecker.datamodel.v2;

public class StopBoardRow
{
    public String groupID;
    public Integer vehicleMode;

    public String mainLabel;
    public String serverRouteToken;

    public String noteText;
    public String secondaryLabel;

    public String timeMajorLabel;
    public String timeMinorLabel;

    public String vehicleRegistrationText;
    public String platformLabel;
    public String idLabel;
    public String trackingID;

    public String textColor;
    public boolean isrti;

    public String accessibilityDescription;
}
