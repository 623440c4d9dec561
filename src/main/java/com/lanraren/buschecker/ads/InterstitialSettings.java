package com.lanraren.buschecker.ads;

/**
 * Per-placement interstitial rules. The prefix keeps each placement's counters apart. The cap
 * fields have no getters here, and the policy reads its caps from remote settings.
 */
public class InterstitialSettings {

    /**
     * Don't activate interstitial ads until this many days have passed since the first request
     */
    private long daysBeforeShowing;

    /**
     * After the given number of days, ignore this many requests
     */
    private long maxIgnoredRequests;

    /**
     * Interstitial cap in minutes
     */
    private long capMinutes;

    /**
     * Interstitial cap in seconds
     */
    private long capSeconds;

    /**
     * Store preferences for this config under different preference prefixes
     */
    private String prefix;






    public long getDaysBeforeShowing() {
        return daysBeforeShowing;
    }

    public void setDaysBeforeShowing(long daysBeforeShowing) {
        this.daysBeforeShowing = daysBeforeShowing;
    }

    public long getMaxIgnoredRequests() {
        return maxIgnoredRequests;
    }

    public void setMaxIgnoredRequests(long maxIgnoredRequests) {
        this.maxIgnoredRequests = maxIgnoredRequests;
    }

    public void setCapMinutes(long capMinutes) {
        this.capMinutes = capMinutes;
    }

    public void setCapSeconds(long capSeconds) {
        this.capSeconds = capSeconds;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
