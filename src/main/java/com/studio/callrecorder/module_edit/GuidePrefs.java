/*
 * Keeps two values in the default shared preferences: a switch that lets the editor guide open by
 * itself, and a count of how often it was shown. Writes use apply, so later reads see the new
 * value at once, while the write to disk happens asynchronously.
 */
package com.studio.callrecorder.module_edit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Whether the editor guide may open by itself (default yes), and how often it has.
 */
public class GuidePrefs {
    private static final String KEY_SHOW_GUIDE = "editor_show_guide";
    private static final String KEY_GUIDE_SHOWN_COUNT = "editor_guide_shown_count";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isGuideEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SHOW_GUIDE, true);
    }

    public static void setShowGuide(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_SHOW_GUIDE, show).apply();
    }

    public static int getGuideShownCount(Context context) {
        return prefs(context).getInt(KEY_GUIDE_SHOWN_COUNT, 0);
    }

    public static void increaseGuideShownCount(Context context) {
        // e.g. a stored 2 becomes 3; with nothing stored, the default 0 becomes 1.
        prefs(context).edit().putInt(KEY_GUIDE_SHOWN_COUNT, getGuideShownCount(context) + 1).apply();
    }
}
