// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model): the served Play
// services maps build needs androidx and the Play services app. An opaque marker image made by
// BitmapDescriptorFactory, written from the app's calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
