// Stand-in for AdMob's AdSize (com.google.android.gms.ads): the AdMob library is not served. A banner
// size in dp (the smart banner's -1 x -2 means full width, automatic height). Written from the app's
// calls.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
