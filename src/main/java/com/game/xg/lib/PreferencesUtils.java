/*
 * Stores and reads one string under app_version in the app-private preferences file xg_prefs; a
 * value never set reads as an empty string.
 */
package com.game.xg.lib;

import android.content.Context;

/**
 * The app version that BuglyAgent reports, kept in SharedPreferences.
 */
public class PreferencesUtils {
    private static final String PREFS = "xg_prefs";
    private static final String APP_VERSION = "app_version";

    public static String getAppVersion(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(APP_VERSION, "");
    }

    public static void setAppVersion(Context context, String appVersion) {
        // apply updates memory at once and disk later, so a read right after sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(APP_VERSION, appVersion).apply();
    }
}
