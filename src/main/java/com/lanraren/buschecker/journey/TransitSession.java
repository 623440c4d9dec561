/*
 * Holds the transit state for a session: a RouteFinder, a JourneyPlanner, the current DataSource,
 * the latest stop board response, a journey tracker and a user-settings database. The source
 * decides which of the two finders supplies the active journey, and that journey is what a new
 * JourneyTracker is built from. setSource notifies SourceChangeListeners, but only when the value
 * actually changes. Stop board filters are read and written in the database under the stop ID of
 * the latest stop board response. When there is no response, reads return an empty array and
 * writes do nothing.
 */
package com.lanraren.buschecker.journey;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.lanraren.android.util.collections.Predicate;
import com.lanraren.android.util.collections.CollectionUtils;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequest;
import com.lanraren.buschecker.datamodel.v2.DirectionsResponse;
import com.lanraren.buschecker.datamodel.v2.Journey;
import com.lanraren.buschecker.datamodel.v2.StopBoard;
import com.lanraren.buschecker.datamodel.v2.StopBoardResponse;
import com.lanraren.buschecker.datamodel.v2.journeytracking.JourneyTracker;
import com.lanraren.buschecker.storage.UserSettingsDbHelper;
import com.lanraren.buschecker.storage2.RequestOptionsStore;

import java.util.ArrayList;

public class TransitSession {

    private static final String TAG = TransitSession.class.getSimpleName();

    private StopBoardResponse stopBoardResponse;
    private JourneyTracker journeyTracker;

    private UserSettingsDbHelper userSettings;

    private final RouteFinder routeFinder;

    private final JourneyPlanner journeyPlanner;

    /**
     * In this default source, getActiveJourney returns null because neither finder is consulted.
     */
    private DataSource source = DataSource.NearLocationSource;

    private ArrayList<SourceChangeListener> listeners = new ArrayList<>();

    private Context context;

    public TransitSession(Context context) {
        this.context = context;
        this.routeFinder = new RouteFinder();
        this.journeyPlanner = new JourneyPlanner(context);
        this.userSettings = new UserSettingsDbHelper(context);
    }

    /**
     * This opens the database for writing only to find out whether that works. It returns false
     * when opening throws SQLiteException, and the error is logged only when debug flags are on.
     */
    public boolean checkDatabase() {
        boolean result = false;
        try {
            this.userSettings.getWritableDatabase();
            result = true;
        } catch (SQLiteException ex) {
            if (DebugFlags.enabled) Log.e(TAG, "Failed to open UserSettings database for writing (init)", ex);
        }

        return result;
    }

    public Journey getActiveJourney() {
        Journey journey = null;
        // Only the finder that matches the current source is asked. If the source is JourneySource
        // and the planner has no journey, the route check below is false, so the result is null.
        if (isJourneySource()) {
            journey = this.journeyPlanner.getJourney();
        }
        if (journey == null) {
            if (isRouteSource()) {
                journey = this.routeFinder.getJourney();
            }
        }
        return journey;
    }

    public JourneyTracker getJourneyTracker() {
        return this.journeyTracker;
    }

    public void setJourneyTracker(JourneyTracker journeyTracker) {
        this.journeyTracker = journeyTracker;
    }

    /**
     * Create journey tracker using the active journey
     */
    public JourneyTracker createJourneyTracker() {
        // The tracker is built from whatever getActiveJourney returns, which can be null. It
        // replaces any earlier tracker.
        setJourneyTracker(new JourneyTracker(context, getActiveJourney()));
        return this.journeyTracker;
    }

    public JourneyPlanner getJourneyPlanner() {
        return journeyPlanner;
    }

    public RouteFinder getRouteFinder() {
        return routeFinder;
    }

    /**
     * The route's journeys can be switched when the route has more than one direction.
     */
    public boolean canChangeDirection() {
        // The count comes from single-leg transit journeys only. For example, a route with
        // outbound and return directions gives 2, so the result is true.
        return isRouteSource() && routeFinder.getDirections().length > 1;
    }

    /**
     * Keeps the current request's options for the next request the planner creates.
     */
    public void save() {
        DirectionsRequest request = journeyPlanner.getRequest();
        if (request != null && request.options != null) {
            // Nothing is saved when no request or no options exist yet.
            RequestOptionsStore.save(context, request.options);
        }
    }

    public boolean isRouteSource() {
        return this.source == DataSource.RouteSource;
    }

    public boolean isJourneySource() {
        return this.source == DataSource.JourneySource;
    }

    public boolean isNearLocationSource() {
        return this.source == DataSource.NearLocationSource;
    }

    /**
     * Unlike setSource, this setter and the next assign the source directly and do not notify
     * listeners.
     */
    public void setJourneySource() {
        this.source = DataSource.JourneySource;
    }

    public void setNearLocationSource() {
        this.source = DataSource.NearLocationSource;
    }

    public DataSource getSource() {
        return source;
    }

    /**
     * For NearLocationSource there are no finder results, so nothing is cleared.
     */
    public void clearSourceData() {
        if (isJourneySource()) {
            journeyPlanner.clearResults();
        } else if (isRouteSource()) {
            routeFinder.setJourney((Journey)null);
            routeFinder.setResponse((DirectionsResponse)null);
        }
    }

    public void setSource(DataSource newSource) {
        // Setting the same source again is ignored, so listeners hear about real changes only.
        if (source != newSource) {
            source = newSource;
            notifyListeners(source);
        }
    }

    public StopBoardResponse getStopBoardResponse(String lastKnownStopID) {
        //return the stored stop board response only if it is for the stop we asked for
        if (stopBoardResponse != null && !TextUtils.isEmpty(lastKnownStopID) && lastKnownStopID.equals(stopBoardResponse.uniqueID)) {
            return stopBoardResponse;
        } else {
            return null;
        }
    }

    public void setStopBoardResponse(StopBoardResponse stopBoardResponse) {
        this.stopBoardResponse = stopBoardResponse;
    }

    public StopBoard getStopBoard(final String label) {
        StopBoard rv = null;
        if (stopBoardResponse != null && !TextUtils.isEmpty(label)) {
            // indexOf gives the first board whose headerLabel equals the label, or -1 if none
            // does.
            int index = CollectionUtils.indexOf(stopBoardResponse.stopBoards, new Predicate<StopBoard>() {
                @Override
                public boolean apply(StopBoard object) {
                    return matches(object);
                }
                boolean matches(StopBoard object) {
                    return label.equals(object.headerLabel);
                }
            });
            if (-1 != index) {
                rv = stopBoardResponse.stopBoards.get(index);
            }
        }

        return rv;
    }

    /**
     * Stored stop board filters for the current stop and the given key
     */
    public String[] getStoredStopData(String key) {
        String[] result = new String[0];
        if (stopBoardResponse == null) {
            //no stop API response to refer to
        } else {
            // The filters are keyed by the response's stopID, not by the uniqueID that
            // getStopBoardResponse checks.
            result = userSettings.getStopBoardFilters(stopBoardResponse.stopID, key);
        }
        return result;
    }

    public void storeStopData(String key, String[] values) {
        // Without a stop board response there is no stop ID to store under, so the values are
        // dropped.
        if (stopBoardResponse != null) {
            userSettings.setStopBoardFilters(stopBoardResponse.stopID, key, values);
        }
    }

    private void notifyListeners(DataSource dataSource) {
        for (SourceChangeListener l : listeners) {
            l.onSourceChanged(dataSource);
        }
    }

    public void addListener(SourceChangeListener l) {
        // A duplicate add is ignored, so each listener hears of each source change once.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(SourceChangeListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }

}
