// Stand-in for Google Maps' BitmapDescriptorFactory (com.google.android.gms.maps.model): the served
// Play services maps build needs androidx and the Play services app. Makes marker images, written from
// the app's calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
