package com.lanraren.buschecker.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.config.RemoteSettingsManager;

import java.util.Date;

/**
 * Decides whether an interstitial may show, keeping a first-launch date, a request count and a
 * cap-until time in preferences named per settings prefix.
 */
public class InterstitialPolicy {

    static String prefPrefix = "InterstitialConfig_";
    static String requestCountKey = "IRequests";
    static String firstDateKey = "IFirstEverRequestDate";
    static String cappedUntilKey = "ICappedUntilDate";

    InterstitialSettings settings;

    public InterstitialPolicy(InterstitialSettings settings) {
        this.settings = settings;
    }

    /**
     * Result of one evaluation; cappedUntil is set only when show is true, and reason is null when
     * the ad is shown.
     */
    public class ShowDecision {
        public final boolean show;
        public final Date cappedUntil;
        public final boolean countsAsRequest;
        public final String reason;

        public ShowDecision(boolean show, Date cappedUntil, boolean countsAsRequest, String reason) {
            this.show = show;
            this.cappedUntil = cappedUntil;
            this.countsAsRequest = countsAsRequest;
            this.reason = reason;
        }
    }

    /**
     * Checks run in order: first launch, days since launch, ignored requests, then the frequency
     * cap. Any stage that says no ends the check.
     */
    public ShowDecision evaluate() {
        boolean result = false;
        Date cappedUntil = null;
        boolean countsAsRequest = true;
        String reason = null;

        long nowMS = new Date().getTime();

        //Activation Policy ---
        //(b) delay activation - has it been at least x days since the first request, and more than y requests since?
        //(c) cap out ad frequency - don't show the ad more than every 'x' minutes

        //(b) delay activation
        Date firstEverAppLaunch = getFirstLaunchDate();
        // The first evaluation only records the launch date, so an ad can never show on the very
        // first request.
        if (firstEverAppLaunch == null) {
            setFirstLaunchDate(new Date());
            reason = "Not showing interstitial - first ever launch.";
        } else {
            long ddays = nowMS - firstEverAppLaunch.getTime();
            // A launch date in the future, for example after the clock moves back, gives negative
            // elapsed time and blocks the ad with no reason set.
            if (ddays >= 0) {
                // Whole days, rounded down: 47 hours counts as 1 day.
                long totalDays = ddays / 1000 / 60 / 60 / 24;
                //is it less than days since initial launch?
                if (totalDays < settings.getDaysBeforeShowing()) {
                    countsAsRequest = false;
                    reason = "Not showing interstitial - less than X days since launch.";
                } else {
                    //now days has passed, how many requests so far
                    int numberOfRequests = getRequestCount();
                    //still within the number of requests to ignore?
                    if (numberOfRequests < settings.getMaxIgnoredRequests()) {
                        setRequestCount(numberOfRequests + 1);
                        countsAsRequest = false;
                        reason = "Not showing interstitial - ignoring the first valid X requests.";
                    } else {
                        //now for (c) cap out ad frequency
                        if (isCapped(nowMS)) {
                            reason = "Not showing interstitial - capping at maximum one per X minutes.";
                        } else {
                            //show the ad
                            result = true;
                        }
                    }
                }
            }
        }

        //if showing ad, cap next allowable time from now
        if (result) {
            // This cap uses the remote seconds setting, while startCap uses the remote minutes
            // setting. The decision's cappedUntil is never stored here, so the caller persists the
            // cap.
            long capForSeconds = (RemoteSettingsManager.getInstance().getSettings2().getDelayBeforeInterstitialSecs() * 1000L);
            cappedUntil = new Date(nowMS + capForSeconds);
        }

        return new ShowDecision(result, cappedUntil, countsAsRequest, reason);
    }

    private boolean isCapped(long nowMS) {
        Date prevCappedUntil = getCappedUntilDate();
        if (prevCappedUntil == null) {
            //not capped if there is no capped until date set
            return false;
        } else {
            //capped if the cap-until date has not yet passed
            long ddMS = prevCappedUntil.getTime() - nowMS;
            // At exactly the cap-until time the cap has already ended.
            return ddMS > 0;
        }
    }

    /**
     * Stores a cap of the remote minute count from now, for example 5 minutes gives now plus
     * 300000 ms.
     */
    public void startCap() {
        long nowMS = new Date().getTime();
        long capForSeconds = (RemoteSettingsManager.getInstance().getSettings2().getCapInterstitialsFrequencyMins() * 60L * 1000L);
        long cappedUntilTime = nowMS + capForSeconds;
        setCappedUntilDate(new Date(cappedUntilTime));
    }







    Date getFirstLaunchDate() {
        return readDate(getPrefs(), prefKey(firstDateKey));
    }

    void setFirstLaunchDate(Date date) {
        // commit() writes synchronously so the value survives an immediate process kill.
        getPrefs().edit().putLong(prefKey(firstDateKey), date.getTime()).commit();
    }

    int getRequestCount() {
        return getPrefs().getInt(prefKey(requestCountKey), 0);
    }

    void setRequestCount(int count) {
        getPrefs().edit().putInt(prefKey(requestCountKey), count).commit();
    }

    Date getCappedUntilDate() {
        return readDate(getPrefs(), prefKey(cappedUntilKey));
    }

    void setCappedUntilDate(Date date) {
        getPrefs().edit().putLong(prefKey(cappedUntilKey), date.getTime()).commit();
    }

    Date readDate(SharedPreferences prefs, String key) {
        long timestamp = prefs.getLong(key, 0);
        // A stored 0, or a missing key, means "not set", so the epoch itself cannot be stored as a
        // date.
        if (timestamp == 0) {
            return null;
        } else {
            return new Date(timestamp);
        }
    }

    /**
     * Keys carry the prefix even inside the prefixed preferences file, giving names like
     * "InterstitialConfig_<p>" / "<p>_IRequests".
     */
    String prefKey(String suffix) {
        return settings.getPrefix() + "_" + suffix;
    }

    SharedPreferences getPrefs() {
        return MyApplication.instance.getSharedPreferences(prefPrefix + settings.getPrefix(), Context.MODE_PRIVATE);
    }
}
