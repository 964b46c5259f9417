// Stand-in for the maker's preference utility (PreferenceUtils), which is not served; only the members the app calls.
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default SharedPreferences, the same file the preference screens write.
 */
public class PreferenceUtils {

    public enum Mode {
        MODE_DEFAULT
    }

    private static Context appContext;

    /**
     * Keeps the application context. MODE_DEFAULT is the default SharedPreferences file.
     */
    public static void init(Context context, Mode mode) {
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context != null ? context : appContext);
    }

    public static boolean getValue(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static String getValue(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static int getValue(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void putValue(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putValue(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void putValue(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /** Callers use these names for the same operations. */
    public static int get(Context context, String key, int defaultValue) {
        return getValue(context, key, defaultValue);
    }

    public static String get(Context context, String key, String defaultValue) {
        return getValue(context, key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getValue(context, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getValue(context, key, defaultValue);
    }

    public static void put(Context context, String key, int value) {
        putValue(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        putValue(context, key, value);
    }

    public static void setValue(Context context, String key, String value) {
        putValue(context, key, value);
    }

    public static void setValue(Context context, String key, boolean value) {
        putValue(context, key, value);
    }
}
