// Stand-in for Play services' LocationListener (com.google.android.gms.location): the served Play
// services build needs androidx and the Play services app. Written from the app's calls.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
