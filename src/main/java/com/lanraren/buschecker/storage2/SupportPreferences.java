/*
 * Reads and writes single boolean flags in the private "support_prefs" SharedPreferences file,
 * which each call opens anew.
 */
package com.lanraren.buschecker.storage2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Gives simple access to the "support_prefs" shared preferences storage.
 */
public class SupportPreferences {

    public static void setBoolean(Context context, String key, boolean onOff) {
        SharedPreferences preferences = context.getSharedPreferences("support_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, onOff);
        // commit writes synchronously before returning; its success result is ignored.
        edit.commit();
    }

    public static boolean getBoolean2(Context context, String key, boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences("support_prefs", Context.MODE_PRIVATE);
        // Returns defValue when the key has never been set.
        return preferences.getBoolean(key, defValue);
    }
}
