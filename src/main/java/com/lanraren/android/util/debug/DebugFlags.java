package com.lanraren.android.util.debug;

/**
 * The switch for debug logging across the app. Off by default; MyApplication sets it at start.
 */
public final class DebugFlags {
    public static boolean enabled = false;

    private DebugFlags() {
    }
}
