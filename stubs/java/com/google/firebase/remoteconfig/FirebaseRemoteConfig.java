// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase.remoteconfig): the
// served Firebase builds are not available. There is no remote server: the values are the defaults
// the app sets from its XML resource (<entry><key/><value/></entry> elements); a fetch always
// succeeds at once and brings nothing new. Written from the app's calls.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();
    private long fetchTimeMillis = -1L;
    private int lastFetchStatus = 0;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Reads the defaults from an XML resource of the running application. */
    public synchronized void setDefaults(int resourceId) {
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) {
                        values.put(key, value == null ? "" : value);
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read the remote config defaults resource " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /** Sets values from a map (the tests use it for values the remote service would carry). */
    public synchronized void setDefaults(Map<String, Object> defaults) {
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        fetchTimeMillis = System.currentTimeMillis();
        lastFetchStatus = -1;
        return new Task<>();
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(fetchTimeMillis, lastFetchStatus);
    }

    /** A fetch brings nothing beyond the defaults, so there is never anything to activate. */
    public boolean activateFetched() {
        return false;
    }

    public synchronized String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
