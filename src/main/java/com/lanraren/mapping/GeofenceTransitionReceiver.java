/*
 * Turns a geofence transition broadcast into a notification for the stop alerts it concerns.
 * onReceive reads the event and ignores errors and any transition other than entering. It matches
 * the triggering fence ids against the entries stored in StopAlerts and posts one notification
 * naming the matched stops. Tapping it opens TransitMapActivity with their ids. The tone from
 * AlertTone is set on both the notification channel and the notification.
 */
package com.lanraren.mapping;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.storage2.AlertTone;
import com.lanraren.buschecker.storage2.StopAlerts;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.resources.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the geofence transitions sent with AddGeofencesCallback's intent: entering a stop's
 * fence posts the stop alert notification, which opens the map to remove the alert.
 */
public class GeofenceTransitionReceiver extends BroadcastReceiver {

    private static final String TAG = GeofenceTransitionReceiver.class.getSimpleName();
    private static final String CHANNEL_ID = "stop_alerts";

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError()) {
            if (DebugFlags.enabled) Log.w(TAG, "Geofence intent without a transition");
            return;
        }
        // Exit and dwell transitions post nothing.
        if (event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER) {
            return;
        }

        // Only fences with a stored alert are announced: opening the map from a notification
        // removes the alert from the store while its fence may still fire until it expires.
        List<String> alertIds = new ArrayList<String>();
        StringBuilder names = new StringBuilder();
        // Each triggering fence is matched against every stored alert by request id. Names are
        // joined with ", ", and an id stored twice is listed twice.
        for (Geofence fence : event.getTriggeringGeofences()) {
            for (GeofenceEntry entry : StopAlerts.getInstance().getStoredAlerts()) {
                if (entry.getRequestId().equals(fence.getRequestId())) {
                    names.append(alertIds.isEmpty() ? "" : ", ").append(entry.getRegionName());
                    alertIds.add(entry.getRequestId());
                }
            }
        }
        if (alertIds.isEmpty()) {
            return;
        }
        String[] ids = alertIds.toArray(new String[alertIds.size()]);

        // The receiver's context is not an activity, so NEW_TASK is needed; CLEAR_TOP brings an
        // open map to the front instead of stacking another one.
        Intent open = new Intent(context, TransitMapActivity.class)
                .setAction("LaunchFromStopAlertNotification")
                .putExtra("Extra_StopAlertIDs", ids)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The first alert id's hash serves as both the request code and the notification id. A
        // later entry for the same first stop therefore replaces this notification and its extras
        // rather than adding a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, ids[0].hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri tone = AlertTone.getInstance().getTone();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26 on; creating one that already exists is allowed, so this runs
        // on every broadcast.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.prefs_screen_stop_alerts), NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(tone, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            manager.createNotificationChannel(channel);
        }

        // The tone given here takes effect below API 26, where there are no channels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_alarm_on_white_36dp)
                .setContentTitle(names.toString())
                .setContentText(context.getString(R.string.stop_alert_reached))
                .setSound(tone)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        manager.notify(ids[0].hashCode(), builder.build());
    }
}
