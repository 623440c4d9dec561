/*
 * Parses a stop's departure boards from JSON and prepares them for display. fromJson only maps
 * fields, so postProcessData must run before board colours or group membership are read: it fills
 * a missing stop ID, resolves colours on each board, message and group, makes every board's
 * message list non-null and marks which groups have rows. The auto-refresh interval falls back to
 * 30 seconds when the server leaves it out.
 */
package com.lanraren.buschecker.datamodel.v2;

import android.content.Context;
import android.text.TextUtils;

import com.lanraren.buschecker.markers.ColorUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The departure boards of one stop.
 */
public class StopBoardResponse
{
    private static final int DEFAULT_AUTO_REFRESH_SECONDS = 30;
    private static final String DEFAULT_COLOR_COMPLIMENT = "#FFFFFF";

    /**
     * Set by the app when the response is stored, not by the server.
     */
    public String uniqueID;
    public String stopID;
    public String sourceName;
    public String noDataLabel;

    public boolean enableAutoRefresh;
    /**
     * Boxed so that an absent JSON value stays null and takes the default, while an explicit 0 is
     * returned as 0.
     */
    private Integer autoRefreshDuration;

    public ArrayList<StopBoard> stopBoards;

    public static StopBoardResponse fromJson(String json)
    {
        // Gson returns null for empty input and throws JsonSyntaxException for malformed JSON.
        return new Gson().fromJson(json, StopBoardResponse.class);
    }

    /**
     * In seconds.
     */
    public int getAutoRefreshDuration()
    {
        return autoRefreshDuration != null ? autoRefreshDuration : DEFAULT_AUTO_REFRESH_SECONDS;
    }

    public boolean hasStopBoards()
    {
        return stopBoards != null && !stopBoards.isEmpty();
    }

    public boolean containsStopBoardWithHeaderLabel(String label)
    {
        if (stopBoards != null && label != null) {
            for (StopBoard board : stopBoards) {
                // Compared with equals, so case matters; a null label never matches.
                if (label.equals(board.headerLabel)) return true;
            }
        }
        return false;
    }

    /**
     * Runs off the main thread after parsing: fills the stop ID from the stop when absent, resolves
     * colours with the stop's colour as default and marks the groups that have rows.
     */
    public void postProcessData(Context context, TransitStop stop)
    {
        if (TextUtils.isEmpty(stopID) && stop != null) {
            stopID = stop.primaryCode;
        }

        // Only the RGB bits of the stop's colour are kept before formatting; with no stop the
        // value 0, which is black, is formatted.
        String defaultColor = ColorUtils.formatHexColor(0xFFFFFF & ((stop != null) ? stop.getDisplayColor(context) : 0));

        // The stop ID above is filled even when there are no boards.
        if (stopBoards == null) return;

        for (StopBoard board : stopBoards) {
            board.resolveColors(defaultColor);

            // After this every board has a non-null message list, so the loop below can iterate it
            // directly.
            if (board.messages == null) {
                board.messages = new ArrayList<>();
            }
            for (StopBoardMessage message : board.messages) {
                message.resolveColors(defaultColor, DEFAULT_COLOR_COMPLIMENT);
            }

            if (board.groups != null) {
                for (StopBoardGroup group : board.groups) {
                    group.resolveColors(defaultColor, DEFAULT_COLOR_COMPLIMENT);
                    // Reset first so a repeated call reflects the current rows; a group with a
                    // null ID never gets members.
                    group.hasMembers = false;
                    if (board.rows != null) {
                        for (StopBoardRow row : board.rows) {
                            if (group.groupID != null && group.groupID.equals(row.groupID)) {
                                group.hasMembers = true;
                                // One matching row is enough, so the scan stops here.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
