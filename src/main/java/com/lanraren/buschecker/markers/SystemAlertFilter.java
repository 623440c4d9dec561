/*
 * Picks out alerts the user has not yet seen and records them in a private preferences file, so an
 * alert ID passes only the first time. filterUnseenAlerts walks the list and skips alerts that
 * lack an ID or text. It then asks markAlertShown, which both tests and sets the stored flag for
 * that ID.
 */
package com.lanraren.buschecker.markers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.SystemAlert;

import java.util.ArrayList;
import java.util.List;

public class SystemAlertFilter {
    private static final String LOG_TAG = SystemAlertFilter.class.getSimpleName();

    static public List<SystemAlert> filterUnseenAlerts(List<SystemAlert> alertsToFilter) {
        // Stays null unless some alert passes, so callers get null rather than an empty list for
        // null input or when nothing is new.
        List<SystemAlert> filteredAlerts = null;

        if (alertsToFilter != null) {
            for (SystemAlert candidateAlert : alertsToFilter) {
                if (TextUtils.isEmpty(candidateAlert.alertID) || TextUtils.isEmpty(candidateAlert.alertText)) {
                    continue;
                }
                // The mark is set here, before the alert is added. A repeated ID later in the same
                // list is then already flagged and gets skipped.
                if (markAlertShown(candidateAlert.alertID)) {
                    if (DebugFlags.enabled) Log.i(LOG_TAG, "Excluding SystemAlert with ID:" + candidateAlert.alertID + " since already shown.");
                    continue;
                }
                if (filteredAlerts == null) {
                    // Set the length to be same as total number of messages, because hey, it doesn't have to be perfect!
                    filteredAlerts = new ArrayList<SystemAlert>(alertsToFilter.size());
                }
                filteredAlerts.add(candidateAlert);
            }
        }
        return filteredAlerts;
    }

    static private boolean markAlertShown(String alertID) {
        String FA_SERVICE_MSG_FILE = "FAServiceMessagesShown";

        SharedPreferences prefs = MyApplication.instance.getSharedPreferences(FA_SERVICE_MSG_FILE, Context.MODE_PRIVATE);
        boolean messageAlreadyShown = prefs.getBoolean(alertID, false);
        if (false == messageAlreadyShown) {
            // mark this message as shown
            SharedPreferences.Editor putter = prefs.edit();
            putter.putBoolean(alertID, true);
            putter.apply();
        }
        return messageAlreadyShown;
    }

}
