// Stand-in for Play services' Status (com.google.android.gms.common.api): the served Play services
// build needs androidx and the Play services app. A status code, 0 for success. Written from the app's
// calls.
package com.google.android.gms.common.api;

public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
