/*
 * Copies a StopBoard's hidePlatform and hideSecondary flags and scales its three label widths by
 * baseSpRowHeight, so a label width of 3 with a base of 16 gives 48.
 */
package com.lanraren.buschecker.datamodel.v2.internal;

import com.lanraren.buschecker.datamodel.v2.StopBoard;

public class StopBoardRowLayout {
    public boolean hidePlatform;
    public boolean hideSecondary;
    public int idWidth;
    public int platformWidth;
    public int timeWidth;

    public StopBoardRowLayout(StopBoard board, int baseSpRowHeight) {
        hidePlatform = board.hidePlatform;
        hideSecondary = board.hideSecondary;
        idWidth = board.idLabelWidth * baseSpRowHeight;
        platformWidth = board.platformLabelWidth * baseSpRowHeight;
        timeWidth = board.timeLabelWidth * baseSpRowHeight;
    }
}
