// Stand-in for the MLGame channel SDK's analytics plug-in: no analytics service is here, so logout
// only logs.
package com.mlgame.sdk.plugin;

import android.util.Log;

public class MLAnalytics {
    private static final MLAnalytics instance = new MLAnalytics();

    public static MLAnalytics getInstance() {
        return instance;
    }

    public void logout() {
        Log.d("MLAnalytics", "logout");
    }
}
