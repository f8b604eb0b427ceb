/*
 * Stores doubles as strings in SharedPreferences, and stores strings alongside a write-time entry
 * that the four-argument getString checks before returning them.
 */
package com.evromex.sdk.utils;

import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static final String EXPIRE_TIME = "SharedPreferencesUtils.EXPIRE_TIME.";

    public static double getDouble(final SharedPreferences sp, final String key, final double def) {
        try {
            // A missing key yields null, which Double.valueOf rejects with NullPointerException,
            // and unparsable text throws NumberFormatException; both return def.
            return Double.valueOf(sp.getString(key, null));
        } catch (NumberFormatException | NullPointerException e) {
            return def;
        }
    }

    public static void putDouble(final SharedPreferences sp, final String key, final double val) {
        sp.edit().putString(key, Double.toString(val)).commit();
    }

    public static void putString(final SharedPreferences sp, final String key, final String val) {
        final SharedPreferences.Editor editor = sp.edit();
        final String expire_key = EXPIRE_TIME + key;
        editor.putString(key, val);
        // The write time in milliseconds goes under EXPIRE_TIME plus the key and is committed
        // together with the value.
        editor.putLong(expire_key, System.currentTimeMillis());
        editor.commit();
    }

    public static String getString(final SharedPreferences sp, final String key, final String def, final long currentTime) {
        final String expire_key = EXPIRE_TIME + key;
        final long expire = sp.getLong(expire_key, 0L);
        // With no stored time the long read here is 0, so any nonzero gap between now and
        // currentTime returns def.
        if (Math.abs(System.currentTimeMillis() - currentTime) > expire) {
            return def;
        }
        return sp.getString(key, def);
    }

    public static String getString(final SharedPreferences sp, final String key, final String def) {
        return sp.getString(key, def);
    }
}
