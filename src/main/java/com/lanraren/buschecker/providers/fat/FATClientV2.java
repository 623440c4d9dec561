package com.lanraren.buschecker.providers.fat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.config.RemoteSettingsManager;
import com.lanraren.buschecker.config.Settings;
import com.lanraren.common.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Sends requests to the FAT API at the endpoint and with the key from the remote settings. The
 * reply goes to the handler on the submitting thread's looper: a JSON array or object as
 * JSONArray or JSONObject, any other text as a String. T names the expected reply only.
 */
public class FATClientV2<T> {

    private static final String LOG_TAG = FATClientV2.class.getSimpleName();

    private static final int TIMEOUT_MS = 20 * 1000;
    private static final String API_KEY_HEADER = "X-Api-Key";
    private static final String JSON_CONTENT_TYPE = "application/json; charset=UTF-8";

    /**
     * Longer server texts are replaced by a generic message.
     */
    private static final int MAX_SERVER_MESSAGE_LENGTH = 200;

    protected final Context mContext;
    private final String mBaseUrl;
    private final String mApiKey;

    /**
     * Set to run the request on the calling thread and deliver before submitRequest returns.
     */
    boolean mSynchronous;

    private AsyncHttpClient mClient;
    private volatile boolean mCancelled;

    public FATClientV2(Context context) {
        this(context, getSettings().getFatApiEndpoint(), getSettings().getFatApiKey());
    }

    protected FATClientV2(Context context, String baseUrl, String apiKey) {
        mContext = context;
        mBaseUrl = baseUrl;
        mApiKey = apiKey;
    }

    static Settings getSettings() {
        return RemoteSettingsManager.getInstance().getSettings2();
    }

    public void submitRequest(FATRequestV2 request, final FATClientResponseHandler handler) {

        mCancelled = false;

        mClient = mSynchronous ? new SyncHttpClient() : new AsyncHttpClient();
        mClient.setTimeout(TIMEOUT_MS);
        // The query is already encoded; re-encoding would decode it first and send "+" and "&" raw.
        mClient.setURLEncodingEnabled(false);
        mClient.addHeader("Accept", "application/json");
        if (!TextUtils.isEmpty(mApiKey)) {
            mClient.addHeader(API_KEY_HEADER, mApiKey);
        }

        String url = request.getUrl(mBaseUrl);
        if (DebugFlags.enabled) Log.d(LOG_TAG, request.method + " " + url);

        // Without RFC 5179 mode a reply that is not JSON comes to onSuccess as text.
        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(false) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                deliverSuccess(handler, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                deliverSuccess(handler, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // JSON cut short comes here as text; it is a broken reply, not a text answer.
                if (responseString != null && responseString.trim().matches("(?s)[\\[{].*")) {
                    deliverFailure(handler, statusCode, null, new JSONException(responseString));
                    return;
                }
                deliverSuccess(handler, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                deliverFailure(handler, statusCode, null, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                deliverFailure(handler, statusCode, null, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                deliverFailure(handler, statusCode, responseString, throwable);
            }
        };

        StringEntity body = (request.postObject != null) ? new StringEntity(request.postObject, StandardCharsets.UTF_8) : null;

        switch (request.method) {
            case HttpPost:
                mClient.post(mContext, url, body, JSON_CONTENT_TYPE, responseHandler);
                break;
            case HttpPut:
                mClient.put(mContext, url, body, JSON_CONTENT_TYPE, responseHandler);
                break;
            default:
                mClient.get(mContext, url, responseHandler);
                break;
        }
    }

    /**
     * Stops the request in flight; no callback is delivered after this.
     */
    public void cancel() {
        mCancelled = true;
        if (mClient != null) {
            mClient.cancelAllRequests(true);
        }
    }

    private void deliverSuccess(FATClientResponseHandler handler, Object result) {
        if (!mCancelled) {
            handler.OnSuccess(result);
        }
    }

    private void deliverFailure(FATClientResponseHandler handler, int statusCode, String responseString, Throwable throwable) {
        if (DebugFlags.enabled) Log.w(LOG_TAG, "Request failed, status " + statusCode + ": " + throwable);
        if (!mCancelled) {
            handler.OnFailure(getErrorMessage(statusCode, responseString, throwable));
        }
    }

    /**
     * No reply at all means no connection; a reply that is not valid JSON, or an error without a
     * short text of its own, is an unexpected reply.
     */
    String getErrorMessage(int statusCode, String responseString, Throwable throwable) {
        if (statusCode == 0) {
            return mContext.getString(R.string.error_cannot_do_no_internet);
        }
        if (!(throwable instanceof JSONException) && responseString != null) {
            String text = responseString.trim();
            if (!text.isEmpty() && text.length() <= MAX_SERVER_MESSAGE_LENGTH && !text.startsWith("<")) {
                return text;
            }
        }
        return mContext.getString(R.string.svr_unexpected);
    }
}
