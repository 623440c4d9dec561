/*
 * Holds one departure board as parsed from JSON and answers the display's questions about it. The
 * query members read the public lists and treat null and empty alike, so they need no prior
 * set-up. The exception is useColor, which stays 0 until resolveColors has run;
 * StopBoardResponse.postProcessData calls it for each board.
 */
package com.lanraren.buschecker.datamodel.v2;

import android.graphics.Color;
import android.text.TextUtils;

import com.lanraren.buschecker.markers.ColorUtils;

import java.util.ArrayList;

/**
 * One tab of a stop's departures: headers, rows, service groups and messages. Label widths are in
 * characters; 0 hides the column.
 */
public class StopBoard
{
    public String headerLabel;

    public String idHeader;
    public String mainHeader;
    public String secondaryHeader;
    public String platformHeader;
    public String timeHeader;

    public int idLabelWidth;
    public int platformLabelWidth;
    public int timeLabelWidth;

    public boolean hidePlatform;
    public boolean hideSecondary;

    public String noDataLabel;
    public String attributionLabel;
    public String attributionImageURL;

    public boolean interstitialPermitted;
    public boolean enableGroupFiltering;

    public ArrayList<StopBoardGroup> groups;
    public ArrayList<StopBoardMessage> messages;
    public ArrayList<StopBoardRow> rows;

    /**
     * Colour text from JSON; resolveColors rewrites it in place, so afterwards it holds the colour
     * actually used.
     */
    private String color;
    /**
     * Set only by resolveColors.
     */
    public transient int useColor;

    /**
     * An empty or invalid colour takes the given default.
     */
    public void resolveColors(String defaultColor)
    {
        ColorUtils c = new ColorUtils();
        color = c.ensureHashPrefix(color);
        if (TextUtils.isEmpty(color) || !c.isValidColor(color)) {
            // The default is not checked, so the caller must pass a valid colour or parseColor
            // throws.
            color = defaultColor;
        }
        // useColor is transient, so Gson neither reads nor writes it and it has to be resolved
        // again after every parse.
        useColor = Color.parseColor(color);
    }

    public boolean hasMessages()
    {
        return messages != null && !messages.isEmpty();
    }

    public boolean hasGroups()
    {
        return groups != null && !groups.isEmpty();
    }

    public boolean hasRows()
    {
        return rows != null && !rows.isEmpty();
    }

    public int numRows()
    {
        return rows != null ? rows.size() : 0;
    }

    public boolean hasRowsWithRTI()
    {
        // This and hasRowsWithoutRTI can both be true for a board with mixed rows; with no rows
        // both are false.
        if (rows != null) {
            for (StopBoardRow row : rows) {
                if (row.isrti) return true;
            }
        }
        return false;
    }

    public boolean hasRowsWithoutRTI()
    {
        if (rows != null) {
            for (StopBoardRow row : rows) {
                if (!row.isrti) return true;
            }
        }
        return false;
    }

    public boolean hasAccessibilityData()
    {
        if (rows != null) {
            for (StopBoardRow row : rows) {
                // A null or empty description counts as no accessibility data.
                if (!TextUtils.isEmpty(row.accessibilityDescription)) return true;
            }
        }
        return false;
    }

    /**
     * Filtering by group needs more than one group to choose from.
     */
    public boolean canSelectGroupFilter()
    {
        return hasGroups() && groups.size() > 1;
    }

    public boolean isHeaderRowEmpty()
    {
        // Also true when every header is null.
        return TextUtils.isEmpty(idHeader) && TextUtils.isEmpty(mainHeader) && TextUtils.isEmpty(secondaryHeader)
                && TextUtils.isEmpty(platformHeader) && TextUtils.isEmpty(timeHeader);
    }

    /**
     * The first of the messages with the highest severity, or null when there are none.
     */
    public StopBoardMessage highestSeverityMessage()
    {
        StopBoardMessage result = null;
        if (messages != null) {
            for (StopBoardMessage message : messages) {
                // The strict greater-than keeps the earliest message on a tie; for example,
                // severities 1, 3, 3 return the second message.
                if (result == null || message.severity > result.severity) {
                    result = message;
                }
            }
        }
        return result;
    }
}
