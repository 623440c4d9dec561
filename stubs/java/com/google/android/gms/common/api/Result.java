// Stand-in for Play services' Result (com.google.android.gms.common.api): the served Play services
// build needs androidx and the Play services app. What a PendingResult hands to its callback. Written
// from the app's calls.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
