/*
 * Static helpers for per-stop alerts: setting the alarm menu icon from StopAlerts state, toggling
 * a stop's alert, and showing the related balloons and dialogs. Toggling needs a
 * GoogleApiActivity, whose apiClient is passed to StopAlerts, and location permission. Without
 * permission it only requests it, with request code 2, and changes nothing, so the toggle has to
 * be invoked again once permission is granted.
 */
package com.lanraren.buschecker.ui.agency;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;

import com.lanraren.resources.R;
import com.lanraren.android.common.util.TypeUtils;
import com.lanraren.android.util.dialogs.BalloonDialogs;
import com.lanraren.android.util.system.LocationSettings;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.storage2.BalloonTips;
import com.lanraren.buschecker.storage2.StopAlerts;
import com.lanraren.ui.GoogleApiActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

public class StopAlertHelper {

    public static void updateAlertIcon(MenuItem menuItem, TransitStop currentTransitStop) {

        // With no stop, the icon is left unchanged.
        if (currentTransitStop != null) {

            if (StopAlerts.getInstance().hasAlert(currentTransitStop)) {
                menuItem.setIcon(R.drawable.ic_alarm_on_white_36dp);
            } else {
                menuItem.setIcon(R.drawable.ic_alarm_off_white_36dp);
            }
        }
    }

    public static void toggleStopAlert(Activity activity, TransitStop currentTransitStop) {

        // Any other Activity type makes this call a no-op.
        GoogleApiActivity googleApiActivity = TypeUtils.castOrNull(activity, GoogleApiActivity.class);

        if (googleApiActivity != null) {

            // do we satisfy all requirements?
            if (!LocationSettings.hasLocationPermission(activity)) {
                // we need location access!
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            } else {

                // have we got a stop saved?
                if ((currentTransitStop != null)) {

                    // do we have this alert on?
                    if (StopAlerts.getInstance().hasAlert(currentTransitStop)) {
                        // yep, we have this on, so remove it
                        StopAlerts.getInstance().removeAlert(googleApiActivity.apiClient, currentTransitStop);
                    } else {
                        // we dont have this one on, so add it
                        StopAlerts.getInstance().addAlert(googleApiActivity.apiClient, currentTransitStop);
                    }
                }
            }
        }
    }

    public static void showFirstStopAlertPrompt(Activity activity) {
        BalloonTips.getInstance().showBalloonOnce(activity, BalloonTips.BalloonTip.FirstStopAlert);
        // The analytics event is logged on every call, while the balloon appears only once.
        FirebaseAnalytics.getInstance(activity).logEvent("stop_alert_add", null);
    }

    /**
     * Shows the same dialog with the same title as showStopAlertMessage.
     */
    public static void showStopAlertSetMessage(Activity activity, String alertMessage) {
        BalloonDialogs.showDialog(activity, alertMessage, activity.getString(R.string.stop_alert_set_title));
    }

    public static void showStopAlertMessage(Activity activity, String alertMessage) {
        BalloonDialogs.showDialog(activity, alertMessage, activity.getString(R.string.stop_alert_set_title));
    }
}
