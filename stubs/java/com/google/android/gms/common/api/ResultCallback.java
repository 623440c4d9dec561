// Stand-in for Play services' ResultCallback (com.google.android.gms.common.api): the served Play
// services build needs androidx and the Play services app. Written from the app's calls.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
