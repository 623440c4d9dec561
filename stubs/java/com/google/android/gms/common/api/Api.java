// Stand-in for Play services' Api (com.google.android.gms.common.api): the served Play services build
// needs androidx and the Play services app. Names an API a GoogleApiClient is built with. Written from
// the app's calls.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    public interface ApiOptions {
        final class NoOptions implements ApiOptions {
            private NoOptions() {
            }
        }
    }
}
