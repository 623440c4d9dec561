/*
 * Maps the "stop_alert_tone" preference to an android.resource URI for one of the bundled raw
 * sounds, and shares it through a lazily created single instance.
 */
package com.lanraren.buschecker.storage2;

import android.net.Uri;

import com.lanraren.buschecker.MyApplication;
import com.lanraren.common.R;

public class AlertTone {

    private static AlertTone instance = null;

    public Uri getTone() {
        return getToneUri(MyApplication.instance.getPreferences().getString("stop_alert_tone", "0"));
    }

    public Uri getToneUri(String toneID) {
        int resourceID = R.raw.tannoy;

        switch (Integer.valueOf(toneID)) {
            case 1:
                resourceID = R.raw.tinkle;
                break;
            case 2:
                resourceID = R.raw.toot;
                break;
            case 3:
                resourceID = R.raw.whistle;
                break;
            case 4:
                resourceID = R.raw.retro;
                break;
            case 5:
                resourceID = R.raw.nuclear;
                break;
        }
        return Uri.parse("android.resource://"+ MyApplication.instance.getPackageName() +"/"+resourceID);
    }

    public static AlertTone getInstance() {
        if (instance == null) {
            instance = new AlertTone();
        }
        return instance;
    }
}
