/*
 * Shows each one-time tip dialog at most once, keeping one boolean per BalloonTip constant in the
 * private preferences file "balloon_prefs". showBalloonOnce checks that flag, sets it, then looks
 * up the tip's text through getBalloonText and opens the dialog titled with the app name and
 * edition. resetBalloons empties the file so every tip can appear again. The singleton has no
 * fields of its own, so all state lives in the preferences file.
 */
package com.lanraren.buschecker.storage2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanraren.android.util.dialogs.BalloonDialogs;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.resources.R;

public class BalloonTips {

    public enum BalloonTip {
        Welcome,
        FirstBusRoute,
        StarFavourites,
        FilterRoutes,
        WidgetInfo,
        ScheduledArrivalsOnly,
        MixedArrivalTypes,
        FirstStopAlert,
        FirstFavoritesEdit,
        FirstSearch
    }

    static BalloonTips instance = null;
    /**
     * Created lazily on first call; since the object holds no state, any instance reads and writes
     * the same preferences.
     */
    public static BalloonTips getInstance() {
        if (instance == null) instance = new BalloonTips();
        return instance;
    }

    public boolean showBalloonOnce(Activity activity, BalloonTip balloon) {

        if (isBalloonShown(balloon)) {
			return false;
		}

        // The flag is set before the dialog opens, and apply updates the in-memory preferences at
        // once, so a second call for the same tip returns false even while the first dialog is
        // still showing.
        markBalloonShown(balloon);
        String message = getBalloonText(balloon);
        BalloonDialogs.showDialog(activity, message, MyApplication.instance.getAppNameAndEdition());
        return true;
    }

    /**
     * Maps each constant to a string resource through the application's resources. A constant
     * added to the enum without a case here yields an empty message.
     */
    String getBalloonText(BalloonTip balloon) {
        String message = "";
        switch (balloon) {
            case Welcome:
                message = MyApplication.instance.getResources().getString(R.string.balloon_map1);
                break;
            case FirstBusRoute:
                message = MyApplication.instance.getResources().getString(R.string.balloon_route1);
                break;
            case StarFavourites:
                message = MyApplication.instance.getResources().getString(R.string.balloon_addfave);
                break;
            case FilterRoutes:
                message = MyApplication.instance.getResources().getString(R.string.balloon_filter);
                break;
            case WidgetInfo:
                message = MyApplication.instance.getResources().getString(R.string.balloon_widget);
                break;
            case ScheduledArrivalsOnly:
                message = MyApplication.instance.getResources().getString(R.string.balloon_scheduled_arrivals);
                break;
            case MixedArrivalTypes:
                message = MyApplication.instance.getResources().getString(R.string.balloon_mixed_arrivals);
                break;
            case FirstStopAlert:
                message = MyApplication.instance.getResources().getString(R.string.stop_alert_set_body);
                break;
            case FirstFavoritesEdit:
                message = MyApplication.instance.getResources().getString(R.string.balloon_favorites_edit);
                break;
            case FirstSearch:
                message = MyApplication.instance.getResources().getString(R.string.search_examples);
                break;
        }
        return message;
    }

    public boolean isBalloonShown(BalloonTip balloon) {
        SharedPreferences preferences = MyApplication.instance.getSharedPreferences("balloon_prefs", Context.MODE_PRIVATE);
        // The key is the enum constant's name, e.g. "FilterRoutes", so renaming a constant loses
        // its stored flag. A missing key reads as false, meaning not yet shown.
        return preferences.getBoolean(String.format("%s", balloon.toString()), false);
    }

    public void markBalloonShown(BalloonTip balloon) {
        SharedPreferences preferences = MyApplication.instance.getSharedPreferences("balloon_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor balloonEditor = preferences.edit();
        balloonEditor.putBoolean(String.format("%s", balloon.toString()), true);
        // apply writes to disk in the background, but later reads in this process already see
        // true.
        balloonEditor.apply();
    }

    public void resetBalloons() {
        SharedPreferences preferences = MyApplication.instance.getSharedPreferences("balloon_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor balloonEditor = preferences.edit();
        // Removes every key in "balloon_prefs", not just the tip flags.
        balloonEditor.clear();
        balloonEditor.apply();
    }

}
