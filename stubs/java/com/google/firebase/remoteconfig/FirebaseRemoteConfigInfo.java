// Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo (com.google.firebase.remoteconfig):
// the served Firebase builds are not available. When the last fetch ran and how it ended (-1 success,
// 0 no fetch yet). Written from the app's calls.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigInfo {
    private final long fetchTimeMillis;
    private final int lastFetchStatus;

    FirebaseRemoteConfigInfo(long fetchTimeMillis, int lastFetchStatus) {
        this.fetchTimeMillis = fetchTimeMillis;
        this.lastFetchStatus = lastFetchStatus;
    }

    public long getFetchTimeMillis() {
        return fetchTimeMillis;
    }

    public int getLastFetchStatus() {
        return lastFetchStatus;
    }
}
