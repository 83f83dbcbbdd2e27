/*
 * Runs one HTTP GET per startDownload call on a new thread, streams the body into a file and
 * reports through the listener on that thread, not the caller's. A process-wide singleton holds
 * two pieces of state. One is the volatile canceled flag, which each start resets and
 * cancelDownload sets. The other is the latest file path, which clearAllCacheFile deletes.
 */
package com.game.xg.lib.update.download;

import android.util.Log;

import com.game.xg.lib.XGLogger;
import com.game.xg.lib.update.Constant;
import com.game.xg.lib.update.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file at a time over HTTP on a background thread and reports to the listener from
 * that thread: progress 0 to 100, then success, failure (an HTTP error status), exception (an I/O
 * error) or cancel.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();
    private volatile boolean canceled = false;
    private String downloadFilePath;

    public static DownloadManager getInstance() {
        return instance;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void startDownload(final String url, String dir, String fileName, final Constant.OnDownloadListener listener) {
        canceled = false;
        // A folder that can't be created surfaces later as an IOException when the file is opened,
        // which reaches onException.
        new File(dir).mkdirs();
        downloadFilePath = new File(dir, fileName).getAbsolutePath();
        // A local copy keeps this thread on this call's path even if a later start changes the
        // field.
        final String filePath = downloadFilePath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, filePath, listener);
            }
        }, "xg-download").start();
    }

    private void download(String url, String filePath, Constant.OnDownloadListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A refused connection throws here, giving onException rather than onFailed.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(XGLogger.Tag, "download failed, HTTP " + code + ": " + url);
                listener.onFailed();
                return;
            }
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(filePath)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int reported = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The flag is checked only after a read returns, so a cancel waits for the
                    // next chunk. Bytes already written stay on disk for clearAllCacheFile.
                    if (canceled) {
                        listener.onCanceled();
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Long math keeps done*100 from overflowing; 8192 of 307,200 bytes gives
                    // 819,200 / 307,200 = 2. An unknown length (-1) keeps progress at 0.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Reporting only on change limits calls to 101 when the length is known, or to
                    // one call of 0 when it isn't.
                    if (progress != reported) {
                        reported = progress;
                        listener.onProgress(progress);
                    }
                }
            }
            // Reached after the streams close, so the file is complete when onSuccess runs.
            listener.onSuccess();
        } catch (IOException e) {
            Log.w(XGLogger.Tag, "download exception: " + e);
            listener.onException();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void cancelDownload() {
        canceled = true;
    }

    public void clearAllCacheFile() {
        FileUtils.delFile(downloadFilePath);
    }
}
