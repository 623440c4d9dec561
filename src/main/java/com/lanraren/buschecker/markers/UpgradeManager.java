package com.lanraren.buschecker.markers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.internal.StopDescriptor;
import com.lanraren.buschecker.providers.TransitDataProvider;
import com.lanraren.buschecker.storage.BusDataFileNames;
import com.lanraren.buschecker.storage2.FavouritesStore;
import com.lanraren.buschecker.storage2.StopsCacheClearer;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares stored version codes with the running app's and runs the one-time migrations, reporting
 * the result to an UpgradeListener. All state is kept in the app preferences.
 */
public class UpgradeManager {

    private static final String logTag = UpgradeManager.class.getSimpleName();
    private UpgradeListener listener;

    /**
     * -1 means no previous install has been recorded.
     */
    public static int getPreviousInstalledClientVersion()
    {
        return MyApplication.instance.getPreferences().getInt( "PREVIOUS_INSTALLED_CLIENT_VERSION", -1 );
    }

    public static void setPreviousInstalledVersions( int clientVersionCode, int versionCode )
    {
        SharedPreferences.Editor edit = MyApplication.instance.getPreferences().edit();
        edit.putInt( "PREVIOUS_INSTALLED_CLIENT_VERSION", clientVersionCode );
        edit.putInt( "PREVIOUS_INSTALLED_VERSION", versionCode );

        edit.apply();
    }


    public static int getLastInstalledVersion() {
        return MyApplication.instance.getPreferences().getInt("LAST_INSTALLED_VERSION", -1);
    }

    public static int getLastInstalledClientVersion() {
        return MyApplication.instance.getPreferences().getInt("LAST_INSTALLED_CLIENT_VERSION", -1);
    }

    public static void setLastInstalledVersions(int clientVersionCode, int versionCode) {
        SharedPreferences.Editor edit = MyApplication.instance.getPreferences().edit();
        edit.putInt("LAST_INSTALLED_CLIENT_VERSION", clientVersionCode);
        edit.putInt("LAST_INSTALLED_VERSION", versionCode);

        edit.apply();
    }

    public static boolean hasShownUpgradeInfo() {
        return MyApplication.instance.getPreferences().getBoolean("have_shown_upgrade_info", false);
    }

    public static void setHasShownUpgradeInfo(boolean hasShownInfo) {
        SharedPreferences.Editor edit = MyApplication.instance.getPreferences().edit();
        edit.putBoolean("have_shown_upgrade_info", hasShownInfo);
        edit.apply();
    }
    public static boolean hasShownNewStopBoardInfo()
    {
        return MyApplication.instance.getPreferences().getBoolean( "have_shown_new_stop_board_info", false );
    }

    public static void setHasShownNewStopBoardInfo( boolean hasShownInfo) {
        SharedPreferences.Editor edit = MyApplication.instance.getPreferences().edit();
        edit.putBoolean( "have_shown_new_stop_board_info", hasShownInfo );
        edit.apply();
    }


    public static boolean needsToRefreshFaves() {
        return MyApplication.instance.getPreferences().getBoolean("NEED_TO_REFRESH_FAVES", false);
    }

    public static void setNeedToRefreshFaves(boolean value) {
        SharedPreferences.Editor edit = MyApplication.instance.getPreferences().edit();
        edit.putBoolean("NEED_TO_REFRESH_FAVES", value);
        edit.apply();
    }
    /**
     * Defaults to true, so a fresh install also clears the stops cache once.
     */
    public static boolean needsToFixEvDate() {
        return MyApplication.instance.getPreferences().getBoolean("NEED_TO_FIX_EV_DATE", true);
    }

    public static void setNeedToFixEvDate(boolean value) {
        SharedPreferences.Editor edit = MyApplication.instance.getPreferences().edit();
        edit.putBoolean("NEED_TO_FIX_EV_DATE", value);
        edit.apply();
    }


    /**
     * 0 means no favourites migration is pending. Otherwise it holds the old stops version whose
     * migration failed, and continueUpgrade retries it.
     */
    public static int getDeferredFavesUpgrade() {
        return MyApplication.instance.getPreferences().getInt("DEFERRED_FAVES_UPGRADE", 0);
    }

    public static void setDeferredFavesUpgrade(int value) {
        SharedPreferences.Editor edit = MyApplication.instance.getPreferences().edit();
        edit.putInt("DEFERRED_FAVES_UPGRADE", value);
        edit.apply();
    }

    /**
     * Needed unless the upgrade info was already shown, or a previous version is recorded and
     * equals the current version code.
     */
    public static boolean isUpgradeRequired() {

        boolean upgradeRequired = true;

        //if we have never installed before, then there is nothing to upgrade!
        int existingVersion = getPreviousInstalledClientVersion();

        if (hasShownUpgradeInfo()) upgradeRequired = false;
        else if (existingVersion != -1 && MyApplication.instance.getVersionCodeInt() == existingVersion) upgradeRequired = false;

        return upgradeRequired;
    }

    public static boolean isLegacyTransitStopUser() {
        return MyApplication.instance.getPreferences().getBoolean("legacy_transit_stop_user", false);
    }

    public static void setLegacyTransitStopUser(boolean value) {
        SharedPreferences.Editor edit = MyApplication.instance.getPreferences().edit();
        edit.putBoolean("legacy_transit_stop_user", value);
        edit.apply();
    }

    /**
     * Exactly one listener callback ends each path, either directly or from an asynchronous
     * refresh callback.
     */
    public void upgrade(UpgradeListener listener) {
        this.listener = listener;

        int previousVersion = getLastInstalledVersion();
        int previousClientVersion = getLastInstalledClientVersion();
        int currentVersion = MyApplication.instance.getVersionCodeInt();
        int currentClientVersion = MyApplication.instance.getLibraryVersionCode();

        //is this a first run? (i.e. no previous version)
        if (previousVersion == -1 && previousClientVersion == -1) {
            //set previous version
            setLastInstalledVersions(currentVersion, currentClientVersion);
            //and upgrade.
            continueUpgrade();
            return;
        }

        //do we need to upgrade?
        if (previousClientVersion == currentVersion) {
            continueUpgrade();
            return;
        }

        //save previous client version code
        setPreviousInstalledVersions(previousClientVersion, previousVersion);
        setLastInstalledVersions(currentVersion, currentClientVersion);
        //and mark app as needing to be upgraded
        setHasShownUpgradeInfo(false);


        //Do some upgrading!
        //See if it needs upgrading
        upgradeFromVersion(previousVersion);
    }

    /**
     * Runs on every start with no version change. It retries any deferred favourites work, and
     * each branch reports completion itself.
     */
    void continueUpgrade()
    {

        //if we are missing date info on ev stops, then we need to refresh this.
        if (needsToFixEvDate()) refreshStopData();


        // A deferred migration takes priority over the refresh, because a successful migration
        // already refreshes the stops.
        int deferredUpgradeFrom = getDeferredFavesUpgrade();
        if (deferredUpgradeFrom != 0) {
            migrateOldFavourites(deferredUpgradeFrom);
            return;
        }

        if (needsToRefreshFaves()) {
            refreshFavourites();
            return;
        }

        //app upgrade complete
        listener.onComplete();
    }

    /**
     * Steps run in order of version threshold and are cumulative. The favourites branches return
     * early because their asynchronous callbacks report completion instead.
     */
    void upgradeFromVersion(int previousVersionCode) {

        //record that the app has been updated.
        MyApplication.instance.getPreferences().edit().putBoolean("APP_EVER_UPDATED", true).commit();

        //sanity checks to ensure we don't have an unmanagable older version that was updated from!
        if (previousVersionCode < 1200) {
            // Nothing is migrated below 1200. The version codes were already overwritten, so the
            // next start takes the no-upgrade path.
            listener.onFailure("Unsupported version.");
            return;
        }

        //if we had not yet used upgrade 30 yet, then we need to consider it as legacy user here.
        if(previousVersionCode < 3200)
            setLegacyTransitStopUser(true);

        //we upgrade the database
        if (previousVersionCode < 3300) {
            //actually we can delete old database, because doesnt apply anymore.
            deleteLegacyDatabase();
        }

        //if we were using the old date based ev stops, we need to refresh the stops data.
        if (previousVersionCode < 20000) {
            refreshStopData();
        }

//      We need to migrate some favourites (pre 2.4?, pre 3.3 (where saved)
        if (previousVersionCode < 2400) {
            migrateOldFavourites(2);
            return;
        } else if (previousVersionCode < 3300) {
            migrateOldFavourites(3);
            return;
        } else if (previousVersionCode < 3340) {
            refreshFavourites();
            return;
        }

        //app upgrade complete
        listener.onComplete();
    }

    private void deleteLegacyDatabase() {
        String legacyDbName = BusDataFileNames.busDataDbName(TransitDataProvider.getProviderCode(MyApplication.instance));
        boolean deleted = MyApplication.instance.getContext().deleteDatabase(legacyDbName);

        if(DebugFlags.enabled)
        {
            if (deleted)
                Log.i(logTag, "Removed legacy database " + legacyDbName);
            else
                Log.w(logTag, "Failed to remove legacy database " + legacyDbName);
        }


    }

    /**
     * Loads favourites saved in the given old stops format. Stops with no place point are
     * refreshed remotely before being reinserted, and user-placed stops are re-added as they are.
     */
    private void migrateOldFavourites(int oldStopsVersion) {

        Context context = MyApplication.instance.getContext();

        List<StopDescriptor> stops = StopLoader.loadStops(context, oldStopsVersion);
        // Empty or null counts as failure. The deferred version is cleared here, so this path is
        // not retried.
        if (stops == null || stops.size() <= 0) {
            setDeferredFavesUpgrade(0);
            //hmm, we're not fully upgraded, but will be able to refresh faves.
            if (DebugFlags.enabled) {
                Log.w(logTag, "Couldn't migrate old favourite stops from version " + oldStopsVersion);
            }
            listener.onFailure("Couldn't migrate old favourite stops");
            return;
        }

        //now we can migrate any old nicknames for existing stops. Any user stops need to be recreated.
        List<StopDescriptor> fixedStops = new ArrayList<>(stops.size());
        for (StopDescriptor stop : stops) {
            // Keeps only transit stops, meaning those without a place point, for the remote
            // refresh.
            if (stop.getPlacePoint() == null) fixedStops.add(stop);
        }
        if (fixedStops.size() == 0) {
            //all are user stops, so best to just copy.
            if (DebugFlags.enabled) {
                Log.i(logTag, "No favourite TransitStops to migrate.");
            }
            for (StopDescriptor stop : stops) {
                // All entries have place points here, so each one is a user favourite.
                FavouritesStore.addUserFavourite(context, stop.getPlacePoint());
            }
            listener.onComplete();
            return;
        }

        FavouriteRefresher refresher = new FavouriteRefresher(MyApplication.instance.getContext());
        refresher.refresh(fixedStops, new RefreshCallback() {
            @Override
            public void onComplete() {
                setDeferredFavesUpgrade(0);
                if (DebugFlags.enabled) {
                    Log.i(logTag, "Favourites have been migrated.");
                }
                for (StopDescriptor stop : stops) {
                    try {
                        // One bad entry is logged and skipped rather than aborting the rest of the
                        // migration.
                        if (stop.getPlacePoint() == null) {
                            FavouritesStore.insertFavourite(context, stop.getPrimaryCode(), stop.getNickname());
                        } else {
                            FavouritesStore.addUserFavourite(context, stop.getPlacePoint());
                        }
                    } catch (Exception e) {
                        if (DebugFlags.enabled) {
                            Log.w(logTag, "Failed to migrate favourite: " + stop.getPrimaryCode() + " " + stop.getNickname());
                        }
                    }
                }

                //mark as fully upgraded
                listener.onComplete();
            }

            @Override
            public void onError(String message) {
                // Remember the version so continueUpgrade retries on a later start.
                setDeferredFavesUpgrade(oldStopsVersion);
                if (DebugFlags.enabled) {
                    Log.w(logTag, "Couldn't migrate old favourite stops");
                }
                listener.onFailure("Couldn't migrate old favourite stops");
            }
        });
    }

    /**
     * Re-fetches every non-user favourite by code. On failure the flag stays set, so the refresh
     * is retried on later starts.
     */
    private void refreshFavourites() {

        //Since we may have lost some stop ids (changed/added in between saving favourites, we need to refresh
        List<String> faveCodes = FavouritesStore.getNonUserDefinedCodes(MyApplication.instance.getContext());
        ArrayList<StopDescriptor> stops = new ArrayList<>(faveCodes.size());
        for (String code : faveCodes) {
            // Only the code is known here; the other fields are left for the refresher to fill.
            stops.add(new StopDescriptor(code, null, null));
        }
        if (stops.size() == 0) {
            //no saved favourites, so nothing to do, everything is up to date.
            if (DebugFlags.enabled) {
                Log.i(logTag, "No Favourite TransitStops to refresh.");
            }
            listener.onComplete();
            return;
        }


        FavouriteRefresher refresh = new FavouriteRefresher(MyApplication.instance.getContext());
        refresh.refresh(stops, new RefreshCallback() {
            @Override
            public void onComplete() {
                setNeedToRefreshFaves(false);
                if (DebugFlags.enabled) {
                    Log.i(logTag, "Favourites have been refreshed.");
                }
                listener.onComplete();
            }

            @Override
            public void onError(String message) {
                setNeedToRefreshFaves(true);
                if (DebugFlags.enabled) {
                    Log.w(logTag, "Couldn't refresh old favourite stops");
                }
                listener.onFailure("Couldn't refresh old favourite stops");
            }
        });
    }

    private void refreshStopData() {
        StopsCacheClearer.clearStops(MyApplication.instance.getContext());
        setNeedToFixEvDate(false);
    }
}
