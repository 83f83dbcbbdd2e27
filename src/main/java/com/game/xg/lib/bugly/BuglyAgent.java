/*
 * Reports errors and log lines to two crash services at once, Tencent Bugly (CrashReport,
 * BuglyLog) and Sentry, through static methods that share static state. initSDK must be called
 * first. It starts Bugly, fills the version, project name and DSN fields with fallbacks, and
 * configures Sentry, keeping the options object so setAppVersion can change the release later.
 * postException sends one report to both services; the Sentry copy becomes a RuntimeException
 * whose message the before-send hook trims into a grouping fingerprint. log writes only to Bugly's
 * log, while sendSentryMsg and TestDebug go only to Sentry.
 */
package com.game.xg.lib.bugly;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.game.xg.lib.PreferencesUtils;
import com.game.xg.lib.XGLogger;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import io.sentry.Hint;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.SentryLogEvent;
import io.sentry.SentryOptions;
import io.sentry.android.core.AnrIntegration;
import io.sentry.android.core.NdkIntegration;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class BuglyAgent {

    /**
     * Set by initSDK and read by the other methods; _isDebug is also read by the Sentry
     * before-send hook each time an event goes out, not only during setup.
     */
    private static Context _context;
    private static String _appVersion, _proName, _ioSentryDsn;
    private static Boolean _isDebug = false;

    /**
     * Captured inside the Sentry init callback so setAppVersion can change the release of later
     * events; null until that callback has run.
     */
    private static SentryAndroidOptions mOptions;

    public static void initSDK(Context context, String userId, String bundleIdentifier, String ioSentryDsn, String buglyChannel) {
        initSDK(context, userId, bundleIdentifier, ioSentryDsn, false, buglyChannel);
    }

    public static void initSDK(Context context, String userId, String bundleIdentifier, String ioSentryDsn, boolean isDebug, String buglyChannel) {
        _context = context;
        _isDebug = isDebug;
        // Bugly receives the application context, which lives as long as the process, rather than
        // the passed context, which may be an Activity.
        CrashReport.initCrashReport(context.getApplicationContext(), userId, isDebug);
        initSentrySdk(context, bundleIdentifier, ioSentryDsn, isDebug, buglyChannel);
    }

    private static void initSentrySdk(Context context, String bundleIdentifier, String ioSentryDsn, boolean isDebug, String buglyChannel) {
        //初始化IOSentry
        _appVersion = PreferencesUtils.getAppVersion(context);
        _proName = bundleIdentifier;
        _ioSentryDsn = ioSentryDsn;
        // Blank values, and the literal text "undefined" for name and DSN, count as missing and
        // get fixed fallbacks, so Sentry always receives a non-empty release, project name and
        // DSN.
        if (TextUtils.isEmpty(_appVersion)) {
            _appVersion = "1.0.0";
        }
        if (TextUtils.isEmpty(_proName) || _proName.equals("undefined")) {
            _proName = "xg-test";
        }
        if (TextUtils.isEmpty(_ioSentryDsn) || _ioSentryDsn.equals("undefined")) {
            _ioSentryDsn = "https://SENTRY_PUBLIC_KEY@sentry.example/4";
        }
        Log.d(XGLogger.Tag, "BuglyAgent _context: " + _context);
        Log.d(XGLogger.Tag, "BuglyAgent appVersion: " + _appVersion);
        Log.d(XGLogger.Tag, "BuglyAgent proName: " + _proName);
        Log.d(XGLogger.Tag, "BuglyAgent ioSentryDsn: " + _ioSentryDsn);
        Log.d(XGLogger.Tag, "BuglyAgent isDebug: " + _isDebug);
        Log.d(XGLogger.Tag, "BuglyAgent sdk_name: " + buglyChannel);
        try {
            // The lambda sets the options before the SDK starts; an Exception thrown during init
            // is caught below and only logged, not passed to the caller.
            SentryAndroid.init(_context, options -> {
                options.setDebug(_isDebug);// 启用 SDK 调试模式
                options.setDsn(_ioSentryDsn); // 必填的 DSN 地址，在创建新项目时可以获得。
                options.setRelease(_appVersion); // 设置自定义 release。默认如果这个不设置会用包名加版本号，例如 `com.example.package@1.0.0`。
                options.setEnableAutoSessionTracking(true); // 跟踪应用在前台和后台之间的切换
                options.setEnableUncaughtExceptionHandler(true); // 错误钩子，用于捕获错误
                // 如果使用 NDK，请初始化 sentry-android-ndk
                Class<?> ndkClass = getSentryNdkClass();
                if (ndkClass != null) {
                    options.addIntegration(new NdkIntegration(ndkClass));
                }
                options.setEnableNdk(true); // 是否捕获原生崩溃
                options.setBeforeSend(new SentryOptions.BeforeSendCallback() {
                    @Override
                    public SentryEvent execute(SentryEvent event, Hint hint) {
                        if (_isDebug) {
                            Log.e(XGLogger.Tag, "options.setBeforeSend eventMsg: " + event.getMessage());
                            Log.e(XGLogger.Tag, "options.setBeforeSend eventId: " + event.getEventId());
                            Log.e(XGLogger.Tag, "options.setBeforeSend log: " + event.getLogger());
                            Log.e(XGLogger.Tag, "options.setBeforeSend transaction: " + event.getTransaction());
                            Log.e(XGLogger.Tag, "options.setBeforeSend dist: " + event.getDist());
                            Log.e(XGLogger.Tag, "options.setBeforeSend release: " + event.getRelease());
                        }
                        // 捕获自定义异常并处理其分组
                        if (event.getThrowable() != null) {
                            // Events with a throwable get Sentry's default fingerprint plus
                            // project, exception class and a trimmed message. For a report from
                            // postException the message is "\nUncaught Exception:\n - msg :
                            // Err:boom\n - detail : \n<stack>\n". After the "xg_" prefix is added
                            // and the newlines are removed, it is cut before "- detail :", leaving
                            // "xg_Uncaught Exception: - msg : Err:boom ". This keeps the stack
                            // text out of the message part of the fingerprint.
                            Throwable e = event.getThrowable();

                            String exName = e.getClass().getSimpleName();
                            String exMsg = "xg_" + e.getMessage();
                            exMsg = exMsg.replaceAll("\n", "");
                            if (exMsg.indexOf("- detail :") >= 0) {
                                exMsg = exMsg.substring(0, exMsg.indexOf("- detail :"));
                            }

                            // 设置 event 的指纹
                            event.setFingerprints(Arrays.asList("{{ default }}", "appName: " + _proName, "exName: " + exName, "exMsg: " + exMsg));
                        }
                        return event;
                    }
                });
                // 捕获所有带有 "[ApplicationNotResponding]" 消息的 ANR-s。
                options.addIntegration(new AnrIntegration(_context));
                // 将堆栈信息附加到每个事件。
                options.setAttachStacktrace(true);
                // 环境设置
                options.setEnvironment(_isDebug ? "debug" : buglyChannel);
                options.getLogs().setEnabled(true);
                // 发送warning及以上层级的Sentry日志
                options.getLogs().setBeforeSend(new SentryOptions.Logs.BeforeSendLogCallback() {
                    @Override
                    public SentryLogEvent execute(SentryLogEvent logEvent) {
                        // Compares enum positions; since SentryLevel is ordered DEBUG, INFO,
                        // WARNING, ERROR, FATAL, only WARNING, ERROR and FATAL log entries are
                        // kept.
                        if (logEvent.getLevel().ordinal() >= SentryLevel.WARNING.ordinal()) {
                            return logEvent;
                        }
                        // 返回 `null` 可以丢弃该日志
                        return null;
                    }
                });

                BuglyAgent.mOptions = options;
            });
        } catch (Exception e) {
            Log.e(XGLogger.Tag, "initSentrySdk err: " + e.getMessage());
        }

    }

    /**
     * 上报异常到 Bugly 和 Sentry
     */
    public static void postException(int category, String name, String reason, String stack) {
        // The name sent to both services becomes name and reason joined by a colon, e.g.
        // "TypeError" and "x is undefined" give "TypeError:x is undefined"; no extra info is
        // attached.
        postException(category, name + ":" + reason, reason, stack, null);
    }

    public static void postException(int category, String name, String reason, String stack, Map<String, String> extraInfo) {
        CrashReport.postException(category, name, reason, stack, extraInfo);
        // Only Bugly receives category, reason and extraInfo; the Sentry side puts the name and
        // stack into a message and uses the rest only in a debug log line.
        SentryPostException(category, name, reason, stack, extraInfo);
    }

    private static void SentryPostException(int category, String name, String reason, String stack, Map<String, String> extraInfo) {
        // The " - detail : " marker must stay in this text, because the before-send hook cuts the
        // fingerprint message at "- detail :" to keep the stack out of grouping.
        String errMsg = "\nUncaught Exception:" +
                "\n - msg : " + name +
                "\n - detail : " + "\n" + stack + "\n";
        Log.d(XGLogger.Tag, "SentryPostException category: " + category + ", name: " + name + ", reason: " + reason + ", stack: " + stack + ", errMsg: " + errMsg);
        Sentry.captureException(new RuntimeException(errMsg));
    }

    /**
     * Needs initSDK to have run, since it uses _context and mOptions. A blank version becomes
     * "1.0.0", and the value is passed to Bugly, to the stored preference and to the Sentry
     * release.
     */
    public static void setAppVersion(String appVersion) {
        Log.d(XGLogger.Tag, "BuglyAgent setAppVersion: " + appVersion);
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = "1.0.0";
        }
        CrashReport.setAppVersion(_context, appVersion);
        PreferencesUtils.setAppVersion(_context, appVersion);
        mOptions.setRelease(appVersion);
    }

    private static Class<?> getSentryNdkClass() {
        try {
            return Class.forName("io.sentry.android.ndk.SentryNdk");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Only "v", "d", "i", "w" and "e" write to Bugly's log; any other type is ignored, and a null
     * type throws NullPointerException from the String switch.
     */
    public static void log(String type, String msg) {
        switch (type) {
            case "v":
                BuglyLog.v(XGLogger.Tag, msg);
                break;
            case "d":
                BuglyLog.d(XGLogger.Tag, msg);
                break;
            case "i":
                BuglyLog.i(XGLogger.Tag, msg);
                break;
            case "w":
                BuglyLog.w(XGLogger.Tag, msg);
                break;
            case "e":
                BuglyLog.e(XGLogger.Tag, msg);
                break;
        }
    }

    /**
     * 代码收集错误发送到Sentry
     */
    public static void sendSentryMsg(String errInfo) {
        try {
            // The DEBUG level is set on this message's own scope only, so later events keep theirs.
            Sentry.captureMessage("数据捕获--" + DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()) + "\n" + errInfo, (scope) -> {
                scope.setLevel(SentryLevel.DEBUG);
            });
        } catch (Exception e) {
            Log.d(XGLogger.Tag, "sendSentryMsg: " + e.getMessage());
        }
    }

    public static void TestDebug() {
        Log.d(XGLogger.Tag, "BuglyAgent TestDebug()");
        // Its message has no "- detail :" marker, so the before-send fingerprint keeps the whole
        // message, "xg_BuglyAgent test Sentry debug!!!".
        Sentry.captureException(new RuntimeException("BuglyAgent test Sentry debug!!!"));
    }
}
