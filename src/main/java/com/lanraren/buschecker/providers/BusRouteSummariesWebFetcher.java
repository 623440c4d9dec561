/*
 * Delivers route hints for a provider, serving them from a JSON file in the app cache directory
 * while that file is fresh enough, and otherwise calling the subclass's getAllIdentifiers to fetch
 * them. Results passed to OnDidFetchSummaries with fromWeb true are written to that file before
 * listeners are told. The file's modified time therefore marks the last web fetch and drives
 * expiry.
 */
package com.lanraren.buschecker.providers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.datamodel.v2.TransitStopRouteHint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public abstract class BusRouteSummariesWebFetcher {
	
	private static final String LOG_TAG = BusRouteSummariesWebFetcher.class.getSimpleName();


	/**
	 * Cache hits arrive with fromWeb false and are not rewritten, so the expiry clock keeps
	 * running from the web fetch. Listeners are told even if the write fails, since storeInCache
	 * only prints an IOException.
	 */
	protected void OnDidFetchSummaries(ArrayList<TransitStopRouteHint> results, boolean fromWeb) {

        if(useCache && fromWeb)
        {
            storeInCache(results);
        }

		// Fire the event
        Iterator<RouteHintsFetcherListener> i = subscribers.iterator();
        while (i.hasNext()) {
        	RouteHintsFetcherListener listener = i.next();
            listener.onRouteHintsFetched(this, results);
        }
    }

    protected void OnDidFail(String errorMessage)
    {
    	// Fire the event
    	Iterator<RouteHintsFetcherListener> i = subscribers.iterator();
        while (i.hasNext()) {
        	RouteHintsFetcherListener listener = i.next();
            listener.onRouteHintsFailed(this, errorMessage);
        }
    }
    
    public void addBusRouteSummariesWebFetcherListener(RouteHintsFetcherListener listener) {
        if(!subscribers.contains(listener)){
            subscribers.add(listener);
        }
    }
    public void removeBusRouteSummariesWebFetcherListener(RouteHintsFetcherListener listener) {
        if(subscribers.contains(listener)){
            subscribers.remove(listener);
        }
    }

    protected Context context;
	final int MS_PER_HOUR = 3600000;
    
    ArrayList<RouteHintsFetcherListener> subscribers = new ArrayList<RouteHintsFetcherListener>();
	
	public abstract void Cancel();

    protected abstract void getAllIdentifiers();

    public void getAllBusRouteIdentifiers() {

        // The age check does not look at useCache, so an existing fresh file is served even when
        // storing new results is off.
        if(cachedDataExistsAndIsValid())
        {
            ArrayList<TransitStopRouteHint> results = readFromCache();

            // Null means the file was missing, empty or could not be parsed. A file that could not
            // be parsed has just been deleted, so later calls go straight to the web.
            if(results != null) {
                OnDidFetchSummaries(results, false);
            }
            else
            {
                // The cache could not be read, so fetch from the web
                getAllIdentifiers();
            }
        }
        else
        {
            getAllIdentifiers();
        }

    }

    boolean useCache;
    int cacheHoursValidity;
    String cacheCode;

    public BusRouteSummariesWebFetcher(Context context, boolean useCache, int cacheHoursValidity, String cacheCode)
    {
        this.context = context;
        this.useCache = useCache;
        this.cacheCode = cacheCode;
        this.cacheHoursValidity = cacheHoursValidity;
    }

    boolean cachedDataExistsAndIsValid()
    {
        File cachedData = getCacheFile();
        if(cachedData.exists())
        {
            Date now = new Date();
            long diff = now.getTime() - cachedData.lastModified();
            // Integer division floors the age to whole hours. With cacheHoursValidity 2, a file 2
            // h 59 min old (10,740,000 ms) gives elapsed 2 and is still used, while at 3 h it
            // expires. A modified time in the future gives a negative age and counts as valid.
            long elapsed = diff / MS_PER_HOUR;
            if(elapsed <= cacheHoursValidity)
            {
                return true;
            }

        }
        return false;
    }

    void storeInCache(ArrayList<TransitStopRouteHint> results) {

        com.google.gson.Gson gson = new com.google.gson.Gson();
        String json = gson.toJson(results);

        try {

            File cachedFile = getCacheFile();

            if(DebugFlags.enabled)Log.i(LOG_TAG, "Deleting any old routes cache file...");
            if(cachedFile.exists())
                cachedFile.delete();


            if(DebugFlags.enabled)Log.i(LOG_TAG, "Storing routes in cache file...");

            FileOutputStream fos = new FileOutputStream(cachedFile);
            try {
                // getBytes uses the default charset, as does the InputStreamReader in
                // readFromCache, so writing and reading agree.
                fos.write(json.getBytes());
            } finally {
                fos.close();
            }
            if(DebugFlags.enabled)Log.i(LOG_TAG, "Stored routes in cache file.");

        }
        catch(IOException e)
        {
            // A write failure only costs the cache. A partly written file fails to parse on a
            // later read and is deleted then.
            e.printStackTrace();
        }

    }

    private ArrayList<TransitStopRouteHint> readFromCache() {

        ArrayList<TransitStopRouteHint> cachedRouteResults = null;
        try
        {
            File cachedFile = getCacheFile();
            if(!cachedFile.exists())
                return null;

            try
            {
                if(DebugFlags.enabled)Log.i(LOG_TAG, "Reading routes from cache file...");

                FileInputStream fis = new FileInputStream(cachedFile);

                StringBuffer stringBuffer = new StringBuffer();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                    String line;
                    while((line = reader.readLine()) != null) {
                        // Gson escapes newlines inside strings, so rejoining the lines with \n
                        // leaves equivalent JSON.
                        stringBuffer.append(line + "\n");
                    }
                } finally {
                    fis.close();
                }

                String s = stringBuffer.toString();


                if(!TextUtils.isEmpty(s))
                {
                    com.google.gson.Gson gson = new com.google.gson.Gson();

                    if(DebugFlags.enabled)Log.i(LOG_TAG, "Read routes from cache file - deserializing...");

                    // The anonymous TypeToken keeps the generic element type, so Gson builds
                    // TransitStopRouteHint objects. A file holding only JSON null yields null,
                    // which the caller treats as a miss.
                    cachedRouteResults = gson.fromJson(s, new com.google.gson.reflect.TypeToken<ArrayList<TransitStopRouteHint>>() {}.getType());

                    if(DebugFlags.enabled)Log.i(LOG_TAG, "Deserialized routes from cache file - all done.");

                    return cachedRouteResults;

                }
                else
                {
                    return null;
                }
            } catch(Exception e)
            {
                if(DebugFlags.enabled)Log.e(LOG_TAG, "Failed to deserialize Route Identifers from Cache: "+ e.toString());
                // After this deletion the next age check fails, so the broken file is not parsed
                // again; the method then falls through and returns null.
                cachedFile.delete();
            }

        }
        catch(Exception oe)
        {
            if(DebugFlags.enabled)Log.e(LOG_TAG, "Failed to open Route Identifers Cache: "+ oe.toString());
        }
        return cachedRouteResults;
    }

    File getCacheFile()
    {
        // Each cacheCode gets its own file, so fetchers with different codes never share data; for
        // example, code x gives identifiers_cached_x.json. A null code becomes the text null in
        // the name.
        return new File(context.getCacheDir(), "identifiers_cached_" + cacheCode + ".json");
    }

}
