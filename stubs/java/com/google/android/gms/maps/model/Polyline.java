// Stand-in for Google Maps' Polyline (com.google.android.gms.maps.model): the served Play services maps
// build needs androidx and the Play services app. A line kept in its map's list until removed,
// written from the app's calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> polylines;

    public Polyline(List<Polyline> polylines) {
        this.polylines = polylines;
        polylines.add(this);
    }

    public void remove() {
        polylines.remove(this);
    }
}
