/*
 * Downloads the new-features page for this app from the endpoint in the remote settings, passing
 * the previous and current build numbers, and hands the text to a NewFeaturesWebListener. An empty
 * body is reported as a failure, and Unicode line separators are removed before a successful page
 * is delivered.
 */
package com.lanraren.buschecker.providers;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.lanraren.android.common.util.TextFormatter;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.config.RemoteSettingsManager;
import com.lanraren.buschecker.markers.UpgradeManager;
import com.lanraren.buschecker.providers.fat.UniqueNameValuePairList;

public class NewFeaturesFetcher {

    private com.loopj.android.http.AsyncHttpClient client;
    private Context context;

    public NewFeaturesFetcher(Context context) {
        this.context = context;
    }

    private static final String LOG_TAG = NewFeaturesFetcher.class
            .getSimpleName();


    public void fetchNewFeatures(final NewFeaturesWebListener listener) {
        // A fresh client is made on each call and replaces the one held in the field. Requests use
        // a 10 s timeout and may follow redirects that revisit a URL.
        client = new com.loopj.android.http.AsyncHttpClient();
        client.setLoggingEnabled(DebugFlags.enabled);
        client.setTimeout(10 * 1000);
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", Boolean.valueOf(true));
        client.addHeader("Accept-Language", TextFormatter.getAcceptLanguage());
        String url = buildNewFeaturesUrl();
        if (DebugFlags.enabled) {
            Log.i(LOG_TAG, "Retrieving New Features page from: " + url);
        }

        client.get(context, url, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers,
                                  String s, Throwable throwable) {
                listener.onFailure(i, headers, s, throwable);
            }

            @Override
            public void onSuccess(int i, Header[] headers,
                                  java.lang.String newFeaturesHtml) {
                if (TextUtils.isEmpty(newFeaturesHtml)) {
                    // An empty body counts as a failure and is reported with a null body and a
                    // null throwable, so listeners must handle both nulls.
                    listener.onFailure(i, headers, null, null);
                    return;
                }


                // Strip Unicode line separator characters from the page.
                newFeaturesHtml = newFeaturesHtml.replaceAll("\\u2028",
                        "");

                listener.onSuccess(headers, newFeaturesHtml);

            }
        });
    }

    private String buildNewFeaturesUrl() {
        // The query carries the package name, a fixed platform value, and the previous and current
        // version codes.
        UniqueNameValuePairList urlParams = new UniqueNameValuePairList();
        urlParams.add("appid", context.getPackageName());
        urlParams.add("platform", "2");
        urlParams.add("lastbuild", String.valueOf(UpgradeManager.getPreviousInstalledClientVersion()));
        urlParams.add("thisbuild", String.valueOf(MyApplication.instance.getVersionCodeInt()));

        return RemoteSettingsManager.getInstance().getSettings2().getWhatsNewEndpoint()+urlParams.getQuerystring();
    }


}
