package com.lanraren.android.util.network;

import android.content.Context;
import android.util.Log;
import com.lanraren.android.util.debug.DebugFlags;

import com.lanraren.buschecker.config.RemoteSettingsManager;

import java.net.HttpURLConnection;
import java.net.URL;

public final class InternetChecker {
    private static final String TAG = "InternetChecker";
    private static final int TIMEOUT_MS = 5000;

    private InternetChecker() {
    }

    /**
     * Whether the app's API server can be reached: a network is connected and a request to the
     * app API endpoint gets any HTTP answer within five seconds. Blocks, so call it off the main
     * thread.
     */
    public static boolean check(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) return false;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(RemoteSettingsManager.getInstance().getSettings2().getAppApiEndpoint());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("HEAD");
            connection.setUseCaches(false);
            return connection.getResponseCode() > 0;
        } catch (Exception e) {
            if (DebugFlags.enabled) Log.w(TAG, "Internet check failed: " + e);
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
