/*
 * Fetches the list of agencies. Subclasses do the network work in fetchAgencies and report through
 * OnDidFetchAgencies or OnDidFail, which call each registered listener in the order it was added.
 * Fresh results can be written as JSON to a file in the app cache directory named after cacheCode.
 * Critical requests read that file instead of the network while it is no older than
 * cacheHoursValidity hours. A cache file that fails to read or parse is deleted, and the request
 * falls through to fetchAgencies.
 */
package com.lanraren.buschecker.providers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.datamodel.v3.Agency;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

public abstract class AgencyWebFetcher {

    private static final String LOG_TAG = AgencyWebFetcher.class.getSimpleName();
    protected Context context;
    boolean useCache;
    /**
     * Maximum age of the cache file in whole hours.
     */
    int cacheHoursValidity;
    String cacheCode;

    /**
     * Milliseconds in an hour, 3,600,000.
     */
    final int MS_PER_HOUR = 60 * 60 * 1000;
    ArrayList<AgencyWebFetcherListener> subscribers = new ArrayList<AgencyWebFetcherListener>();

    public AgencyWebFetcher(Context context, boolean useCache, int cacheHoursValidity, String cacheCode) {
        this.context = context;
        this.useCache = useCache;
        this.cacheCode = cacheCode;
        this.cacheHoursValidity = cacheHoursValidity;
    }

    /**
     * The cache is read only for critical requests; otherwise a network fetch always runs. If the
     * cache read returns null, a network fetch runs instead.
     */
    public void getAllAgencies(boolean isCritical) {
        if (isCritical && cachedDataExistsAndIsValid()) {
            ArrayList<com.lanraren.buschecker.datamodel.v3.Agency> cached = readFromCache();
            if (cached != null) OnDidFetchAgencies(cached, false);
            else fetchAgencies();
        } else {
            fetchAgencies();
        }
    }

    /**
     * Age is the time since the file last changed, cut to whole hours by integer division, and the
     * file counts as valid while that age is at most cacheHoursValidity. With a validity of 24, a
     * file 24 h 59 min old counts as 24 and is used, while at 25 h it is refetched. A file dated
     * in the future gives a negative age and counts as valid.
     */
    boolean cachedDataExistsAndIsValid() {
        File cacheFile = getCacheFile();

        if (cacheFile.exists()) {
            Long lastModifiedAge = (new Date().getTime() - cacheFile.lastModified()) / MS_PER_HOUR;
            return (lastModifiedAge <= cacheHoursValidity);
        }
        return false;
    }

    protected abstract void fetchAgencies();

    /**
     * Removes any previous file and writes the full list as one JSON string. An IOException is
     * only printed, so the caller still goes on to notify listeners when nothing was stored.
     */
    void storeInCache(ArrayList<com.lanraren.buschecker.datamodel.v3.Agency> result) {
        Gson gson = new Gson();
        String toStore = gson.toJson(result);

        try {
            File cacheFile = getCacheFile();

            if (DebugFlags.enabled) Log.i(LOG_TAG, "Deleting any old Agencies cache file...");
            if (cacheFile.exists()) {
                cacheFile.delete();
            }

            if (DebugFlags.enabled) Log.i(LOG_TAG, "Storing Agencies in cache file...");
            FileOutputStream fos = new FileOutputStream(cacheFile);
            try {
                // getBytes encodes with the platform default charset.
                fos.write(toStore.getBytes());
            } finally {
                fos.close();
            }

            if (DebugFlags.enabled) Log.i(LOG_TAG, "Stored Agencies in cache file.");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing, empty, unreadable or not valid JSON for a list of
     * Agency.
     */
    private ArrayList<com.lanraren.buschecker.datamodel.v3.Agency> readFromCache() {
        ArrayList<com.lanraren.buschecker.datamodel.v3.Agency> result = null;
        try {

            File cacheFile = getCacheFile();
            if (cacheFile.exists()) {
                try {
                    if (DebugFlags.enabled) Log.i(LOG_TAG, "Reading Agencies from cache file...");
                    FileInputStream fin = new FileInputStream(cacheFile);
                    StringBuffer sb = new StringBuffer();
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            // readLine strips line endings, so newlines are added back; JSON
                            // parsing ignores them between tokens.
                            sb.append(line + "\n");
                        }
                    } finally {
                        fin.close();
                    }

                    String fileContent = sb.toString();
                    if (!TextUtils.isEmpty(fileContent)) {
                        Gson gson = new Gson();
                        if (DebugFlags.enabled)
                            Log.i(LOG_TAG, "Read Agencies from cache file - deserializing...");
                        result = gson.fromJson(fileContent, new TypeToken<ArrayList<com.lanraren.buschecker.datamodel.v3.Agency>>() {
                        }.getType());
                        if (DebugFlags.enabled)
                            Log.i(LOG_TAG, "Deserialized Agencies from cache file - all done.");
                    }

                } catch (Exception deserializeException) {
                    // A cache file that cannot be read is discarded.
                    if (DebugFlags.enabled)
                        Log.e(LOG_TAG, "Failed to deserialize Agencies from Cache: " + deserializeException.toString());
                    // Once the file is deleted, cachedDataExistsAndIsValid reports false next time
                    // and the network is used.
                    cacheFile.delete();
                }
            }

        } catch (Exception openException) {
            if (DebugFlags.enabled)
                Log.e(LOG_TAG, "Failed to open Agency Cache: " + openException.toString());
        }

        return result;
    }

    /**
     * Cache reads pass shouldCache as false, so a hit does not rewrite the file; a rewrite would
     * reset its last-modified time and stretch its validity.
     */
    protected void OnDidFetchAgencies(ArrayList<com.lanraren.buschecker.datamodel.v3.Agency> agencies, boolean shouldCache) {
        if (useCache && shouldCache) {
            storeInCache(agencies);
        }

        // Listeners must not add or remove listeners from inside a callback, since this for-each
        // over the ArrayList would then throw ConcurrentModificationException.
        for (AgencyWebFetcherListener subscriber : subscribers) {
            subscriber.onAgenciesFetched(this, agencies);
        }
    }

    protected void OnDidFail(String message) {
        for (AgencyWebFetcherListener subscriber : subscribers) {
            subscriber.onAgencyFetchFailed(this, message);
        }
    }

    /**
     * The contains check keeps a listener from being registered, and so notified, twice.
     */
    public void addAgencyWebFetcherListener(AgencyWebFetcherListener listener) {
        if (!subscribers.contains(listener)) {
            subscribers.add(listener);
        }
    }

    public void removeAgencyWebFetcherListener(AgencyWebFetcherListener listener) {
        if (subscribers.contains(listener)) {
            subscribers.remove(listener);
        }
    }

    public abstract void Cancel();

    /**
     * Fetchers sharing a cacheCode read and write the same file.
     */
    File getCacheFile() {
        String cacheFileName = "identifiers_cached_" + cacheCode + ".json";
        return new File(context.getCacheDir(), cacheFileName);
    }
}
