/*
 * Application subclass that stores itself in a static context on creation. It then reads four
 * string resources, looked up by name, and passes them to the crash-reporting agent's init.
 */
package com.game.xg.sanguo;

import android.content.Context;
import android.util.Log;

import com.game.xg.lib.XGLogger;
import com.game.xg.lib.XGResourceUtils;
import com.game.xg.lib.bugly.BuglyAgent;
import com.mlgame.sdk.MLApplication;

public class GameApplication extends MLApplication {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before initBugly, which hands context to the resource lookups and to
        // BuglyAgent.
        context = this;
        initBugly();
    }

    private void initBugly() {
        String buglyAppId = getString(XGResourceUtils.getStringId(context, "bugly_app_id"));
        String proName = getString(XGResourceUtils.getStringId(context, "pro_name"));
        String ioSentryDsn = getString(XGResourceUtils.getStringId(context, "io_sentry_dsn"));
        String sdkName = getString(XGResourceUtils.getStringId(context, "sdk_name"));

        Log.d(XGLogger.Tag, "bugly_app_id: " + buglyAppId + ", pro_name: " + proName + ", io_sentry_dsn: " + ioSentryDsn + ", sdk_name: " + sdkName);

        BuglyAgent.initSDK(context, buglyAppId, proName, ioSentryDsn, sdkName);
    }
}
