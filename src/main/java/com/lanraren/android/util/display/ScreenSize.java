/*
 * Immutable value built by ColorParser.getScreenSize, which divides pixel counts by the display
 * density, e.g. 1080 px at density 3 gives 360.
 */
package com.lanraren.android.util.display;

/**
 * A screen's width and height in dp.
 */
public final class ScreenSize {
    private final float width;
    private final float height;

    public ScreenSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
