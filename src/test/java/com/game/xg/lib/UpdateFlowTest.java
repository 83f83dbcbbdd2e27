/*
 * Robolectric tests of the storage permission check, the download folder choice and the APK
 * update, run end to end through XGAndroidHelper. Setup creates XGAppActivity and starts a JDK
 * HttpServer on a free loopback port that serves a fixed APK at /game.apk. It then marks external
 * storage mounted, runs pending main-looper work and clears the logs. The download runs on its own
 * thread, so await polls, idling the main looper, until the posted results show up.
 */
package com.game.xg.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.game.xg.sanguo.SdkBridgeTest.idle;
import static com.game.xg.sanguo.SdkBridgeTest.scripts;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.game.xg.sanguo.XGAppActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The permission check, the download folder and the APK update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
    /**
     * The order matters: the request and its answer are compared with assertArrayEquals.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The script call expected once storage permission is held.
     */
    private static final String CHECKED = "XG.UpdateAPKCallback.instance.checkPermissionCallback()";
    private XGAppActivity activity;
    private ShadowActivity shadowActivity;
    private HttpServer server;
    /**
     * 300 × 1024 = 307,200 bytes, all 7, so the installed file can be compared byte for byte.
     */
    private final byte[] apk = new byte[300 * 1024];

    @Before
    public void startActivity() throws Exception {
        activity = Robolectric.buildActivity(XGAppActivity.class).setup().get();
        shadowActivity = shadowOf(activity);
        Arrays.fill(apk, (byte) 7);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            // Sending the exact length gives the client a Content-Length to compute progress from.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        idle();
        ShadowLog.clear();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 tries of 20 ms, about 10 s; each idle runs the callbacks the download thread
        // posted to the main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void grantedPermissionLetsTheScriptUpdate() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        XGAndroidHelper.checkAllPermission();
        assertEquals(List.of(CHECKED), scripts());
    }

    private List<Intent> startedForResult() {
        idle();
        List<Intent> started = new ArrayList<>();
        // Drains every pending start-for-result, checking that each used XGPermissionHelper's
        // request code.
        for (ShadowActivity.IntentForResult next; (next = shadowActivity.getNextStartedActivityForResult()) != null; ) {
            assertEquals(XGPermissionHelper.permissionRequestCode, next.requestCode);
            started.add(next.intent);
        }
        return started;
    }

    /** Answers the pending permission request as the system does, through the activity's result. */
    private void answerRequest(int result) {
        List<Intent> requests = startedForResult();
        assertEquals(1, requests.size());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, requests.get(0).getAction());
        assertArrayEquals(STORAGE, shadowActivity.getLastRequestedPermission().requestedPermissions);
        // The same result is sent for both permissions, in the extras the system's permission
        // request returns.
        shadowActivity.receiveResult(requests.get(0), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result, result}));
        idle();
    }

    @Test
    public void missingPermissionIsRequestedAndDenialShowsSettingsDialog() {
        XGAndroidHelper.checkAllPermission();
        // Denial shows a dialog; its negative button asks again, and that request is denied again.
        answerRequest(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission needed", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        answerRequest(PackageManager.PERMISSION_DENIED);

        // The positive button opens this app's details page in Settings; no script has run yet.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = startedForResult().get(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.game.xg.sanguo", settings.getDataString());
        assertTrue(scripts().isEmpty());

        // Returning from Settings without the permission asks again, and granting it now runs the
        // script.
        shadowActivity.receiveResult(settings, Activity.RESULT_CANCELED, null);
        answerRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of(CHECKED), scripts());

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // With the permission already held, returning from Settings runs the script at once, with
        // no new request.
        shadowActivity.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(CHECKED, CHECKED), scripts());
    }

    @Test
    public void storageFolderIsTheExternalCacheDirWhileMounted() {
        // While storage is mounted, the folder is the activity's external cache dir.
        assertEquals(activity.getExternalCacheDir().getAbsolutePath(), XGAndroidHelper.getExternalStorateDir());
        // Once storage is not mounted, the folder is an empty string.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("", XGAndroidHelper.getExternalStorateDir());
    }

    @Test
    public void updateApkDownloadsAndStartsTheInstaller() throws Exception {
        String dir = XGAndroidHelper.getExternalStorateDir();
        XGAndroidHelper.updateApk(url("/game.apk"), dir);
        // Done when the installer intent has been started.
        await(() -> shadowActivity.peekNextStartedActivity() != null);

        Intent install = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI under this FileProvider authority.
        assertEquals("com.game.xg.sanguo.fileProvider", install.getData().getAuthority());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Updating", shadowOf(progress).getTitle().toString());
        // The progress dialog is dismissed once the download ends.
        assertFalse(progress.isShowing());
        try (InputStream in = activity.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    @Test
    public void httpErrorAndIoErrorToastAndClearTheDownload() throws Exception {
        String dir = XGAndroidHelper.getExternalStorateDir();
        // An empty file named after the URL's last segment. The server has no context for
        // /missing.apk, so it answers 404, and the failed update must delete this file.
        File stale = new File(dir, "missing.apk");
        new FileOutputStream(stale).close();
        XGAndroidHelper.updateApk(url("/missing.apk"), dir);
        await(() -> "update failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        int closedPort;
        // Binding and then closing a socket yields a port with nothing listening, so the
        // connection is refused and the update reports an exception.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        XGAndroidHelper.updateApk("http://127.0.0.1:" + closedPort + "/game.apk", dir);
        await(() -> "update exception.".equals(ShadowToast.getTextOfLatestToast()));
        // No installer starts after either failure.
        assertNull(shadowActivity.peekNextStartedActivity());
    }
}
