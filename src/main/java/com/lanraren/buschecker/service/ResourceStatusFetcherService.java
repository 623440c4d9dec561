/*
 * Fetches the live status for one stop code from the FAT web API on a background thread, stores
 * the returned statuses through the content provider and reports progress by local broadcast.
 * onStartCommand copies the primary_code extra into a Message whose what field carries the start
 * id. ResourceStatusHandler handles messages one at a time, cancels any client still held from a
 * previous message and submits a new request. Listeners on "resource_status_service_result" get
 * code 1 when a request is sent, 0 with the stop code and first status text on success, and -1
 * with a description on failure.
 */
package com.lanraren.buschecker.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.content.TransitDataContract;
import com.lanraren.buschecker.content.mapping.ResourceStatusMapper;
import com.lanraren.buschecker.datamodel.v2.ResourceStatus;
import com.lanraren.buschecker.providers.fat.FATClientResponseHandler;
import com.lanraren.buschecker.providers.fat.FATClientV2;
import com.lanraren.buschecker.providers.fat.FATRequestV2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceStatusFetcherService extends Service {

    private final static String TAG = ResourceStatusFetcherService.class.getSimpleName();

    /**
     * Created in onCreate, so it exists before any onStartCommand call; its looper is quit in
     * onDestroy.
     */
    private ResourceStatusHandler handler;

    @Override
    public void onCreate() {

        // onStartCommand runs on the main thread, so the network and database work is moved to
        // this background-priority thread.
        HandlerThread handlerThread = new HandlerThread("ResourceStatusFetcherServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        Looper serviceLooper = handlerThread.getLooper();
        handler = new ResourceStatusHandler(serviceLooper);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Message msg = handler.obtainMessage();
        // The start id travels in what, so each outcome can stop just its own start with
        // stopSelf(startId). That call does nothing if a newer start has arrived.
        msg.what = startId;
        Bundle data = new Bundle();
        data.putString("primary_code", intent.getStringExtra("primary_code"));
        msg.setData(data);
        handler.sendMessage(msg);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the HandlerThread and drops any messages still queued.
        handler.getLooper().quit();
        super.onDestroy();
    }

    private final class ResourceStatusHandler extends Handler {

        /**
         * Held so a later message can cancel a request still in flight; it is cleared to null
         * after cancelling.
         */
        private FATClientV2<JSONArray> client;
        /**
         * Written on the handler thread and cleared in broadcastResult, which the client callbacks
         * also reach; volatile makes each write visible to the other threads.
         */
        private volatile String currentPrimaryCode;

        public ResourceStatusHandler(final Looper looper) {
            super(looper);
        }

        private void cancelRequest() {
            if (client != null) {
                client.cancel();
                client = null;
            }
        }

        @Override
        public void handleMessage(final Message msg) {
            // The start id set in onStartCommand.
            int startId = msg.what;
            Bundle data = msg.getData();
            if (data == null) {
                if (DebugFlags.enabled)
                    Log.w(TAG, "ResourceStatusFetcherService requires primaryCode");
                broadcastResult(-1, "Valid primaryCode required", null);
                stopSelf(startId);
                return;
            }

            final String primaryCode = data.getString("primary_code");

            if (DebugFlags.enabled)
                Log.i(TAG, "ResourceStatus request for: " + primaryCode + " with existing query " + currentPrimaryCode);

            // ignore duplicate requests
            if (TextUtils.equals(primaryCode, currentPrimaryCode)) {
                if (DebugFlags.enabled)
                    Log.i(TAG, "Ignoring ResourceStatus request for " + primaryCode + " since already running");
                // TextUtils.equals treats two nulls as equal. So a start without primary_code,
                // arriving while no code is stored, ends here with no broadcast.
                stopSelf(startId);
                return;
            }

            // Recorded for the next message's comparison. broadcastResult resets it to null on
            // every call, including the code 1 broadcast sent just before the request.
            currentPrimaryCode = primaryCode;

            // now cancel any previous request
            cancelRequest();

            fetchStatus(startId, primaryCode);
        }

        private void fetchStatus(final int startId, final String primaryCode) {


            try {
                // A null or empty code skips the network and reports -1.
                if (!TextUtils.isEmpty(primaryCode)) {
                    client = new FATClientV2<>(ResourceStatusFetcherService.this);
                    FATRequestV2 request = new FATRequestV2("rti/resources/status");
                    // The single stop code is sent under the "stopids" key.
                    request.addKey("stopids", primaryCode);
                    broadcastResult(1, null, null);
                    client.submitRequest(request, new FATClientResponseHandler() {

                        @Override
                        public void OnSuccess(final Object response) {
                            handleStatuses((JSONArray) response);
                        }

                        @Override
                        public void OnFailure(final String errorMessage) {
                            if (DebugFlags.enabled)
                                Log.i(TAG, "OnFailure");
                            broadcastResult(-1, errorMessage, null);
                            stopSelf(startId);
                        }

                        // Stores every status first, then reads statusText from element 0 only. An
                        // empty array or a missing field leaves it null, and the broadcast then
                        // has no "status" key.
                        public void handleStatuses(final JSONArray jsonArray) {
                            storeResourceStatuses(jsonArray);
                            String statusText = null;
                            try {
                                JSONObject firstObj = jsonArray.getJSONObject(0);
                                statusText = firstObj.getString("statusText");
                            } catch (JSONException ignored) {
                            }

                            // On success the description slot carries the stop code rather than an
                            // error text.
                            broadcastResult(0, primaryCode, statusText);
                            stopSelf(startId);
                        }

                    });
                } else {
                    broadcastResult(-1, "Valid primaryCode required", null);
                    stopSelf(startId);
                }
            } catch (Exception e) {
                // Any exception thrown while creating the client or submitting the request becomes
                // a -1 broadcast carrying the exception message.
                String errorMessage = "Failed to get resource status because " + e.getLocalizedMessage();
                if (DebugFlags.enabled)
                    Log.e(TAG, errorMessage);
                broadcastResult(-1, errorMessage, null);
                stopSelf(startId);
            }
        }

        /**
         * Empty description or status values are left out of the bundle instead of being stored as
         * empty strings. Receivers find everything under the "results" extra.
         */
        private void broadcastResult(final int code, final String description, final String statusText) {
            currentPrimaryCode = null;
            Bundle details = new Bundle();
            details.putInt("code", code);
            if (!TextUtils.isEmpty(description)) {
                details.putString("description", description);
            }
            if (!TextUtils.isEmpty(statusText)) {
                details.putString("status", statusText);
            }
            Intent i = new Intent("resource_status_service_result");
            i.putExtra("results", details);
            LocalBroadcastManager.getInstance(ResourceStatusFetcherService.this).sendBroadcast(i);
        }

    }

    /**
     * Gson turns the array into ResourceStatus objects, reading dates with the pattern below. Each
     * object is mapped to ContentValues and inserted as its own row. Objects whose mapping is
     * empty are skipped, and insertCount counts only inserts that returned a Uri. A null array
     * returns without touching the provider.
     */
    private void storeResourceStatuses(final JSONArray jsonArray) {
        if (jsonArray == null) return;
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();
        // The anonymous TypeToken subclass keeps the generic ArrayList<ResourceStatus> type, which
        // erasure would otherwise lose.
        java.lang.reflect.Type resourceStatusListType = new TypeToken<ArrayList<ResourceStatus>>() {
        }.getType();
        ArrayList<ResourceStatus> stopsList = gson.fromJson(jsonArray.toString(), resourceStatusListType);
        int insertCount = 0;
        if (stopsList != null) {
            for (ResourceStatus statuses : stopsList) {
                ContentValues contentValues = ResourceStatusMapper.toContentValues(statuses);
                if (contentValues.size() > 0) {
                    Uri insert = getContentResolver().insert(TransitDataContract.ResourceStatus.CONTENT_URI, contentValues);
                    if (insert != null)
                        insertCount++;
                }
            }
        }
        if (DebugFlags.enabled) {
            Log.i(TAG, "Inserted " + insertCount + " resourceStatus record(s)");
        }
    }
}
