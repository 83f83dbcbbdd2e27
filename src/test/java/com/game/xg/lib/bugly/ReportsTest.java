/*
 * Robolectric tests of BuglyAgent's Sentry reporting, its log passthrough and the chat monitor,
 * each checked against a receiver on this machine. Before each test, a JDK HttpServer on a free
 * loopback port accepts Sentry envelopes for project 4, unzips gzip bodies and keeps each envelope
 * as text. BuglyAgent is then initialised with a DSN pointing at that server. After each test,
 * Sentry is closed and the server stopped.
 */
package com.game.xg.lib.bugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import chatmonitor.ChatMonitorReceiver;

import com.game.xg.lib.PreferencesUtils;
import com.game.xg.lib.XGAndroidHelper;
import com.game.xg.lib.XGLogger;
import com.game.xg.lib.XGSDKHelper;
import com.game.xg.sanguo.SdkBridgeTest;
import com.game.xg.sanguo.XGAppActivity;
import com.game.xg.sanguo.XGSDKWrapper;
import com.sun.net.httpserver.HttpServer;

import io.sentry.Sentry;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Crash, log and chat reports, received on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Written by the server's handler thread while the test thread reads, hence a copy-on-write
     * list.
     */
    private final List<String> envelopes = new CopyOnWriteArrayList<>();
    private HttpServer sentry;
    private Context app;

    @Before
    public void startSentryServer() throws Exception {
        sentry = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sentry.createContext("/api/4/envelope/", exchange -> {
            InputStream body = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(body);
            }
            envelopes.add(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            // -1 means a reply with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        sentry.start();
        app = RuntimeEnvironment.getApplication();
        initSdk();
    }

    private void initSdk() {
        // Sentry derives the envelope URL /api/4/envelope/ from this DSN's host, port and project
        // 4.
        String dsn = "http://key@127.0.0.1:" + sentry.getAddress().getPort() + "/4";
        BuglyAgent.initSDK(app, "undefined", "undefined", dsn, "mlgame");
    }

    @After
    public void stopSentryServer() {
        Sentry.close();
        sentry.stop(0);
    }

    private List<String> sentEvents() {
        // flush waits up to 5 s for queued envelopes; only envelopes carrying an event item are
        // kept.
        Sentry.flush(5000);
        return envelopes.stream().filter(e -> e.contains("\"type\":\"event\"")).collect(Collectors.toList());
    }

    @Test
    public void postExceptionGroupsByNameWithoutTheStack() {
        BuglyAgent.postException(4, "TypeError", "x is undefined", "at main.js:12");
        List<String> events = sentEvents();
        assertEquals(1, events.size());
        // The fingerprint carries the name and message but not the stack text, so the same error
        // from different stacks groups as one issue.
        assertTrue(events.get(0), events.get(0).contains("\"fingerprint\":[\"{{ default }}\",\"appName: xg-test\",\"exName: RuntimeException\","
                + "\"exMsg: xg_Uncaught Exception: - msg : TypeError:x is undefined \"]"));
        // A fresh install reports release 1.0.0 and the environment given at init.
        assertTrue(events.get(0).contains("\"release\":\"1.0.0\""));
        assertTrue(events.get(0).contains("\"environment\":\"mlgame\""));
    }

    @Test
    public void sentryMsgExtensionSendsTheValueFromBothHelpers() {
        Robolectric.buildActivity(XGAppActivity.class).setup();
        XGAndroidHelper.comExtMethod("{\"tag\":\"sentryMsg\",\"value\":\"boss hp below zero\"}");
        XGSDKHelper.comExtMethod("{\"tag\":\"sentryMsg\",\"value\":\"from the sdk helper\"}");
        XGAndroidHelper.comExtMethod("");
        XGAndroidHelper.comExtMethod("{\"tag\":\"\",\"value\":\"no tag\"}");
        XGSDKHelper.comExtMethod("{\"tag\":\"exitGame\",\"value\":\"other tag\"}");
        List<String> events = sentEvents();
        // Only the two sentryMsg calls send an event; empty text, an empty tag and another tag
        // send nothing.
        assertEquals(2, events.size());
        String all = String.join("\n", events);
        assertTrue(all.contains("boss hp below zero"));
        assertTrue(all.contains("from the sdk helper"));
        // These messages are sent at debug level, unlike the crash report checked below.
        assertTrue(all.contains("\"level\":\"debug\""));

        BuglyAgent.postException(4, "TypeError", "x is undefined", "at main.js:12");
        String crash = sentEvents().stream().filter(e -> e.contains("TypeError")).findFirst().get();
        assertFalse(crash, crash.contains("\"level\":\"debug\""));
    }

    @Test
    public void appVersionIsKeptAndBecomesTheNextRelease() {
        BuglyAgent.setAppVersion("2.3.4");
        // The version is stored in preferences and becomes the release of the next event.
        assertEquals("2.3.4", PreferencesUtils.getAppVersion(app));
        BuglyAgent.TestDebug();
        assertTrue(sentEvents().get(0).contains("\"release\":\"2.3.4\""));

        // Closing and initialising again shows that the stored version survives a restart of the
        // SDK.
        Sentry.close();
        envelopes.clear();
        initSdk();
        BuglyAgent.TestDebug();
        String event = sentEvents().get(0);
        assertTrue(event.contains("\"release\":\"2.3.4\""));
        assertTrue(event.contains("BuglyAgent test Sentry debug!!!"));

        BuglyAgent.setAppVersion("");
        // An empty version is stored as 1.0.0.
        assertEquals("1.0.0", PreferencesUtils.getAppVersion(app));
    }

    @Test
    public void logWritesThroughBuglyLogForKnownTypes() {
        // Bugly echoes BuglyLog to Android's log in debug mode, whose switch only the process's
        // first init sets (here the app's, without debug).
        com.tencent.bugly.proguard.p.c = true;
        ShadowLog.clear();
        // "x" is not a known type, so it logs nothing and only five lines are expected.
        for (String type : new String[] {"v", "d", "i", "w", "e", "x"}) {
            BuglyAgent.log(type, "log " + type);
        }
        List<String> logged = SdkBridgeTest.logs(XGLogger.Tag);
        // Reset before the assert so a failure doesn't leave the switch on for other tests.
        com.tencent.bugly.proguard.p.c = false;
        assertEquals(List.of("log v", "log d", "log i", "log w", "log e"), logged);
    }

    @Test
    public void chatMonitorPostsTheRecordToItsEndpoint() throws Exception {
        // Listens on fixed port 18095 and keeps each posted body in records.
        ChatMonitorReceiver receiver = new ChatMonitorReceiver(18095);
        try {
            Robolectric.buildActivity(XGAppActivity.class).setup();
            // In seconds; the first record has no timestamp and is expected to carry the current
            // time within 5 s.
            long now = System.currentTimeMillis() / 1000;
            XGSDKWrapper.shared().sdkSendChatMonitor("{\"userId\":\"u1\",\"content\":\"hello all\",\"channelId\":3}");
            XGSDKWrapper.shared().sdkSendChatMonitor("{\"userId\":\"u2\",\"content\":\"hi\",\"timestamp\":1700000000}");
            // Posts run on XGChatMonitor's single background thread, so this polls for up to 5 s.
            // That thread's ordering makes records[0] the first send.
            for (int i = 0; i < 250 && receiver.records.size() < 2; i++) {
                Thread.sleep(20);
            }
            JSONObject first = new JSONObject(receiver.records.get(0));
            assertEquals("u1", first.getString("userId"));
            assertEquals("hello all", first.getString("content"));
            assertEquals(3, first.getInt("channelId"));
            assertEquals(now, first.getLong("timestamp"), 5);
            JSONObject second = new JSONObject(receiver.records.get(1));
            assertEquals(1700000000L, second.getLong("timestamp"));
            // A record with no channelId is sent with 0.
            assertEquals(0, second.getInt("channelId"));
        } finally {
            // Stopped in finally so the fixed port is freed even when an assert fails.
            receiver.stop();
        }
    }
}
