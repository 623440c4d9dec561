// Stand-in for Play services' LocationServices (com.google.android.gms.location): the served Play
// services build needs androidx and the Play services app. The location API's entry points. Written
// from the app's calls.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }
}
