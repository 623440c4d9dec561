// Stand-in for Google Maps' Circle (com.google.android.gms.maps.model): the served Play services maps
// build needs androidx and the Play services app. A circle kept in its map's list until removed,
// written from the app's calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> circles;

    public Circle(List<Circle> circles) {
        this.circles = circles;
        circles.add(this);
    }

    public void remove() {
        circles.remove(this);
    }
}
