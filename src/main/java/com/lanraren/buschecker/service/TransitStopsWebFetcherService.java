/*
 * Downloads the transit stops inside a latitude/longitude box from the FAT web API, or clears the
 * stored stops, on a background HandlerThread. onStartCommand packs the method and four bounds
 * into a Message that carries the start id. TransitStopsHandler takes messages in order, cancels
 * any request still held, then either clears the stops through a provider call or checks the
 * bounds and submits a request. Parsed stops are bulk-inserted before code 0 is broadcast on
 * "stops_search_service_result". Failures broadcast -1 with a description, and code 1 marks a
 * request being sent.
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
import com.lanraren.buschecker.content.mapping.PlacePointMapper;
import com.lanraren.buschecker.providers.fat.FATClientResponseHandler;
import com.lanraren.buschecker.providers.fat.FATClientV2;
import com.lanraren.buschecker.providers.fat.FATRequestV2;
import com.lanraren.buschecker.providers.fat.FatTransitStopsParser;

import org.json.JSONArray;

public class TransitStopsWebFetcherService extends Service {

    private final static String TAG = TransitStopsWebFetcherService.class.getSimpleName();

    private TransitStopsHandler handler;

    @Override
    public void onCreate() {

        HandlerThread handlerThread = new HandlerThread("TransitStopsWebFetcherServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        Looper serviceLooper = handlerThread.getLooper();
        handler = new TransitStopsHandler(serviceLooper);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Message msg = handler.obtainMessage();
        // The start id travels in what, so each outcome stops only its own start.
        msg.what = startId;
        Bundle data = new Bundle();
        data.putString("method", intent.getStringExtra("method"));
        // A missing bound defaults to 3456789.0, the value isValidBounds rejects. So an absent
        // extra makes the search fail with "Valid Lat Lng Bounds required".
        data.putDouble("min_lat", intent.getDoubleExtra("min_lat", 3456789.0));
        data.putDouble("max_lat", intent.getDoubleExtra("max_lat", 3456789.0));
        data.putDouble("min_lon", intent.getDoubleExtra("min_lon", 3456789.0));
        data.putDouble("max_lon", intent.getDoubleExtra("max_lon", 3456789.0));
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
        // Quitting the looper ends the background thread and drops any queued messages.
        handler.getLooper().quit();
        super.onDestroy();
    }

    private final class TransitStopsHandler extends Handler {

        /**
         * Held so the next message can cancel a request still in flight.
         */
        private FATClientV2<JSONArray> client;

        public TransitStopsHandler(final Looper looper) {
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
            int startId = msg.what;
            Bundle data = msg.getData();

            // now cancel any previous request
            cancelRequest();

            // The in-flight request is cancelled before this check, so a clear also aborts a
            // pending download. Only the exact string "clear" selects clearing; any other method,
            // or null, is treated as a search.
            final String type = data.getString("method");
            if ("clear".equals(type)) {
                clearStops();
                stopSelf(startId);
                return;
            }

            fetchStops(startId, data);
        }

        /**
         * Checks only for the default value, not ranges or order. For example, minLat 10.0 with
         * maxLat 5.0 passes.
         */
        private boolean isValidBounds(double minLat, double maxLat, double minLon, double maxLon) {
            return (3456789.0 != minLat && 3456789.0 != maxLat && 3456789.0 != minLon && 3456789.0 != maxLon);
        }

        private void fetchStops(final int startId, final Bundle data) {
            try {
                client = new FATClientV2<>(TransitStopsWebFetcherService.this);

                double minLat = data.getDouble("min_lat");
                double maxLat = data.getDouble("max_lat");
                double minLon = data.getDouble("min_lon");
                double maxLon = data.getDouble("max_lon");

                if (isValidBounds(minLat, maxLat, minLon, maxLon)) {
                    FATRequestV2 request = new FATRequestV2("static/stops");
                    // Bounds are sent as String.valueOf text, so 51.5 becomes "51.5". Longitude
                    // goes under the minlng and maxlng keys.
                    request.addKey("minlat", String.valueOf(minLat));
                    request.addKey("maxlat", String.valueOf(maxLat));
                    request.addKey("minlng", String.valueOf(minLon));
                    request.addKey("maxlng", String.valueOf(maxLon));
                    broadcastResult(1, null);
                    client.submitRequest(request, new FATClientResponseHandler() {

                        @Override
                        public void OnSuccess(final Object response) {
                            handleStops((JSONArray) response);
                        }

                        @Override
                        public void OnFailure(final String errorMessage) {
                            if (DebugFlags.enabled)
                                Log.i(TAG, "OnFailure");
                            broadcastResult(-1, errorMessage);
                            stopSelf(startId);
                        }

                        // Stores the stops before broadcasting 0, so a receiver that queries the
                        // provider on success sees the new rows.
                        public void handleStops(final JSONArray jsonArray) {
                            storeStops(jsonArray);
                            broadcastResult(0, null);
                            stopSelf(startId);
                        }

                    });
                } else {
                    broadcastResult(-1, "Valid Lat Lng Bounds required");
                    stopSelf(startId);
                }
            } catch (Exception e) {
                // Any exception while creating the client or submitting the request becomes a -1
                // broadcast with the exception message.
                String errorMessage = "Failed to search because " + e.getLocalizedMessage();
                if (DebugFlags.enabled)
                    Log.e(TAG, errorMessage);
                broadcastResult(-1, errorMessage);
                stopSelf(startId);
            }
        }

    }

    /**
     * Clears through the provider's "clear_stops" call method rather than a delete, and broadcasts
     * code 0 itself. handleMessage then stops the start.
     */
    private void clearStops() {
        Uri URI_STOPS = TransitDataContract.Stop.CONTENT_URI;
        getContentResolver().call(URI_STOPS, "clear_stops", null, null);
        broadcastResult(0, null);
    }

    /**
     * The parser output goes through the mapper and into one bulkInsert. insertCount is the
     * provider's returned count, or zero when nothing was mapped. A null array returns early.
     */
    private void storeStops(final JSONArray jsonArray) {
        if (jsonArray == null) return;

        ContentValues[] allContentValuesArray = PlacePointMapper.toContentValuesArray(FatTransitStopsParser.parseToPlacePoints(jsonArray));

        int insertCount = 0;
        if (allContentValuesArray != null && allContentValuesArray.length != 0) {
            insertCount = getContentResolver().bulkInsert(TransitDataContract.Stop.CONTENT_URI, allContentValuesArray);
        }

        if (DebugFlags.enabled) {
            Log.i(TAG, "Inserted " + insertCount + " stops");
        }
    }

    /**
     * Called from the handler thread and from the client callbacks. An empty description is left
     * out, so receivers see only "code" under "results".
     */
    private void broadcastResult(final int code, final String description) {
        Bundle details = new Bundle();
        details.putInt("code", code);
        if (!TextUtils.isEmpty(description)) {
            details.putString("description", description);
        }
        Intent i = new Intent("stops_search_service_result");
        i.putExtra("results", details);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }
}
