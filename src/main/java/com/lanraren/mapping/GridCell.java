/*
 * Holds a position as two ints in millionths of a degree, with equality and hash built from both,
 * so two cells with the same values are interchangeable as map keys or set members.
 */
package com.lanraren.mapping;

/**
 * A point in whole millionths of a degree.
 */
public final class GridCell {
    private final int latitudeE6;
    private final int longitudeE6;

    public GridCell(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also returns false for null.
        if (!(o instanceof GridCell)) return false;
        GridCell other = (GridCell) o;
        return latitudeE6 == other.latitudeE6 && longitudeE6 == other.longitudeE6;
    }

    @Override
    public int hashCode() {
        // Distinct cells can share a hash. For example, (1, 2) gives 31 + 2 = 33, and (0, 33) also
        // gives 33; equals still tells them apart.
        return 31 * latitudeE6 + longitudeE6;
    }
}
