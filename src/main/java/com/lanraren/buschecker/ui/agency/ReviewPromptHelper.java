/*
 * Decides which one-time hint balloons to show on a screen of arrival data, using balloon state
 * kept by BalloonTips and a visit counter stored in shared preferences. Arrival-type hints come
 * first. Only when none of them appears is the counter advanced and, past set thresholds, the
 * filter, favourites and widget hints considered.
 */
package com.lanraren.buschecker.ui.agency;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.storage2.BalloonTips;

public class ReviewPromptHelper {

    /**
     * Limits incrementDisplayCount to one stored increment per helper instance; later calls only
     * read the saved count.
     */
    boolean countIncremented;

    protected static BalloonTips getInstance() {
        return BalloonTips.getInstance();
    }

    /**
     * Only marks the FilterRoutes hint as shown, without displaying it, so maybeShowPrompts won't
     * offer it later.
     */
    public static void showFilterRoutesHint() {
        if (!getInstance().isBalloonShown(BalloonTips.BalloonTip.FilterRoutes)) {
            getInstance().markBalloonShown(BalloonTips.BalloonTip.FilterRoutes);
        }
    }

    public void maybeShowPrompts(Activity activity, int dataItemCount, boolean hasRealTime, boolean hasMixedArrivalTypes, boolean isAnyFavourites, boolean hasMultipleRoutes) {

        //
        // to avoid some haphazard random behaviour, we first want to check if we've been reading any data
        //
        if (dataItemCount == 0) {
            // reset the 'flow' of review prompting
            MyApplication.instance.clearReviewReminderFlow();
        } else {
            boolean shownBigPrompt = false;

            if (!hasRealTime) {
                // The result of showBalloonOnce is taken to mean a balloon appeared; if one did,
                // the counter is not advanced on this call.
                shownBigPrompt = getInstance().showBalloonOnce(activity, BalloonTips.BalloonTip.ScheduledArrivalsOnly);

            } else if (hasMixedArrivalTypes) {
                shownBigPrompt = getInstance().showBalloonOnce(activity, BalloonTips.BalloonTip.MixedArrivalTypes);
            }

            if (!shownBigPrompt) {
                // it's ok to fiddle with the count now....

                int count = incrementDisplayCount();

                // Example: a stored count of 4 becomes 5 here and passes this check, while the
                // widget hint needs 13.
                if (count > 4) {

                    boolean showMinorPrompt = false;
                    if (hasMultipleRoutes) {
                        showMinorPrompt = getInstance().showBalloonOnce(activity, BalloonTips.BalloonTip.FilterRoutes);
                    }

                    if (!showMinorPrompt) {
                        if (!isAnyFavourites) {
                            getInstance().showBalloonOnce(activity, BalloonTips.BalloonTip.StarFavourites);
                        } else {
                            // With favourites already present, the star hint is marked shown
                            // without being displayed.
                            getInstance().markBalloonShown(BalloonTips.BalloonTip.StarFavourites);
                        }
                    }
                }

                // 12 times through, show the widget prompt...
                if (count > 12) {
                    getInstance().showBalloonOnce(activity, BalloonTips.BalloonTip.WidgetInfo);
                }
            }
        }
    }

    protected int incrementDisplayCount() {
        SharedPreferences sharedPref = MyApplication.instance.getSharedPreferences("bus_stop_activity", Context.MODE_PRIVATE);
        int count = sharedPref.getInt("display_count", 0);

        if (!countIncremented) {
            countIncremented = true;
            count++;
            SharedPreferences.Editor edit = sharedPref.edit();
            edit.putInt("display_count", count);
            edit.commit();
        }
        return count;
    }
}
