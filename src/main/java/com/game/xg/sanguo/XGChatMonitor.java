/*
 * sendChatData queues each record on a single-thread executor created on first use, so posts go
 * out one at a time in call order and the caller never waits on the network. post builds the JSON
 * body, reads the URL from a string resource through GameApplication's context and writes the body
 * as UTF-8. Any exception is only logged, and that record is dropped. shutdown lets queued records
 * finish, then clears the field so a later send starts a new executor.
 */
package com.game.xg.sanguo;

import android.content.Context;
import android.util.Log;

import com.game.xg.lib.XGLogger;
import com.game.xg.lib.XGResourceUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Posts chat records as JSON, one at a time on a background thread, to the chat-monitoring
 * endpoint named by the string resource xg_chat_monitor_url.
 */
public class XGChatMonitor {
    private static ExecutorService executor = null;

    /**
     * This method and shutdown both lock the class, so a send never queues work on an executor
     * that shutdown has just stopped.
     */
    public static synchronized void sendChatData(final String userId, final String content, final long timestamp, final int channelId) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                post(userId, content, timestamp, channelId);
            }
        });
    }

    private static void post(String userId, String content, long timestamp, int channelId) {
        try {
            JSONObject record = new JSONObject();
            record.put("userId", userId);
            record.put("content", content);
            record.put("timestamp", timestamp);
            record.put("channelId", channelId);
            Context context = GameApplication.getContext();
            String url = context.getString(XGResourceUtils.getStringId(context, "xg_chat_monitor_url"));
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(record.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode waits for the server's answer; the code is only logged, so it has no
            // effect on later sends.
            Log.d(XGLogger.Tag, "XGChatMonitor sent, HTTP " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            Log.e(XGLogger.Tag, "XGChatMonitor send error: " + e.getMessage());
        }
    }

    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
