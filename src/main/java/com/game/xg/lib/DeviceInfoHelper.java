/*
 * Collects build, package, screen and locale facts, plus a version the caller passes in, into one
 * JSON object and returns its text. init must store an activity before getDeviceInfo runs, because
 * every app-specific lookup goes through that static field. Without it the call throws at the
 * package name lookup.
 */
package com.game.xg.lib;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's and app's facts as JSON text for the script side.
 */
public class DeviceInfoHelper {
    private static Activity s_activity = null;

    public static void init(Activity activity) {
        s_activity = activity;
    }

    public static String getDeviceInfo(String version) throws JSONException {
        JSONObject info = new JSONObject();
        // Android's JSONObject drops a key whose value is null, so a null version leaves "version"
        // out of the result.
        info.put("version", version);
        info.put("model", Build.MODEL);
        info.put("brand", Build.BRAND);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        info.put("packageName", s_activity.getPackageName());
        try {
            PackageInfo packageInfo = s_activity.getPackageManager().getPackageInfo(s_activity.getPackageName(), 0);
            info.put("appVersionName", packageInfo.versionName);
            info.put("appVersionCode", packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(XGLogger.Tag, "getDeviceInfo: " + e.getMessage());
        }
        DisplayMetrics metrics = s_activity.getResources().getDisplayMetrics();
        info.put("screenWidth", metrics.widthPixels);
        info.put("screenHeight", metrics.heightPixels);
        // A BCP 47 tag such as "en-US".
        info.put("language", Locale.getDefault().toLanguageTag());
        return info.toString();
    }
}
