/*
 * Robolectric tests that build XGAppActivity, call the static helpers in XGAndroidHelper and
 * XGBrightnessManager, and then check what reached Android and the script side. Script calls are
 * read back through SdkBridgeTest.scripts(), which idles the main looper and returns the messages
 * logged under the engine bridge's tag. Calls forwarded to XGSDKWrapper are read back from the
 * messages under the XGLogger tag. Each test gets a new activity. XGAndroidHelper.registerByCall
 * is static and getDeviceInfo sets it, so the setup resets it first. Helper work is checked only
 * after SdkBridgeTest.idle() has run whatever the main looper holds.
 */
package com.game.xg.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;

import com.game.xg.lib.XGAndroidHelper;
import com.game.xg.lib.XGBrightnessManager;
import com.game.xg.lib.XGLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The activity's callbacks and the helpers the script side calls. */
@RunWith(RobolectricTestRunner.class)
public class ActivityHelpersTest {
    /**
     * Kept so that a test can drive the activity through pause, stop, restart and resume.
     */
    private ActivityController<XGAppActivity> controller;
    private XGAppActivity activity;

    @Before
    public void startActivity() {
        // getDeviceInfo leaves this flag true, and the flag is static, so a value set by an
        // earlier test could carry over. Starting from false gives every test an activity whose
        // show and hide script callbacks are off.
        XGAndroidHelper.registerByCall = false;
        controller = Robolectric.buildActivity(XGAppActivity.class).setup();
        activity = controller.get();
        // Runs whatever setup posted to the main looper, so each test starts with no pending work.
        SdkBridgeTest.idle();
    }

    /**
     * Runs two lifecycle rounds. The first round, with registerByCall false, must produce no
     * script calls. After getDeviceInfo turns the flag on, the pause-to-resume round yields one
     * hide callback and then one show callback, and onLowMemory yields the low-memory callback.
     * Every callback, including the onStart that restart brings, is logged as forwarded to
     * XGSDKWrapper.
     */
    @Test
    public void lifecycleIsForwardedAndShowHideWaitForRegisterByCall() {
        assertTrue(SdkBridgeTest.scripts().isEmpty());
        controller.pause().stop().restart().resume();
        assertTrue(SdkBridgeTest.scripts().isEmpty());

        XGAndroidHelper.getDeviceInfo();
        // Drops the first round's forwarding logs, so the list checked below holds only the second
        // round, in call order.
        ShadowLog.clear();
        controller.pause().stop().restart().resume();
        // These calls reach XGSDKWrapper but add no script call; of this group only onLowMemory
        // adds one.
        activity.onNewIntent(new Intent());
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        Bundle state = new Bundle();
        activity.onSaveInstanceState(state);
        activity.onRestoreInstanceState(state);
        activity.onActivityResult(1, 0, null);
        activity.onLowMemory();
        assertEquals(List.of("XG.DeviceHideCallback.instance.onDeviceEventHideCallback()",
                "XG.DeviceShowCallback.instance.onDeviceEventShowCallback()",
                "XG.DeviceCallback.instance.deviceLowMemoryCallback()"), SdkBridgeTest.scripts());
        // Only messages with this prefix count, so other output under the XGLogger tag does not
        // disturb the comparison.
        List<String> forwarded = SdkBridgeTest.logs(XGLogger.Tag).stream().filter(m -> m.startsWith("XGSDKWrapper on")).collect(Collectors.toList());
        assertEquals(List.of("XGSDKWrapper onPause", "XGSDKWrapper onStop", "XGSDKWrapper onRestart", "XGSDKWrapper onStart",
                "XGSDKWrapper onResume", "XGSDKWrapper onNewIntent",
                "XGSDKWrapper onConfigurationChanged", "XGSDKWrapper onSaveInstanceState", "XGSDKWrapper onRestoreInstanceState",
                "XGSDKWrapper onActivityResult", "XGSDKWrapper onLowMemory"), forwarded);
    }

    /**
     * The helpers build dialogs that are not cancelable, so back cannot close them. The negative
     * button answers with dialogCancelCallback, and the positive button and the single OK button
     * answer with dialogConfirmCallback. The dialog closes after each click.
     */
    @Test
    public void scriptDialogsReportTheirButtonsAndBackCannotCloseThem() {
        XGAndroidHelper.showDoubleBtnDialog("Quit?", "Leave the battle", "Yes", "No");
        // Idled before the latest dialog is read, so any posted show has run.
        SdkBridgeTest.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the battle", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SdkBridgeTest.idle();
        assertFalse(dialog.isShowing());

        XGAndroidHelper.showDoubleBtnDialog("Quit?", "Leave the battle", "Yes", "No");
        SdkBridgeTest.idle();
        // The click happens without idling. scripts() idles before it reads the log, so this
        // confirm still appears in order, ahead of the single-button dialog's confirm.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        XGAndroidHelper.showSingleBtnDialog("Notice", "Server restarts soon", "OK");
        SdkBridgeTest.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("XG.DialogCallback.instance.dialogCancelCallback()", "XG.DialogCallback.instance.dialogConfirmCallback()",
                "XG.DialogCallback.instance.dialogConfirmCallback()"), SdkBridgeTest.scripts());
        assertFalse(dialog.isShowing());
    }

    /**
     * getDeviceInfo returns a JSON string that describes this run. version defaults to "2" and
     * takes the argument of the one-argument form. The other fields come from Build, the package,
     * its version name and the display width. Calling it also turns registerByCall on.
     */
    @Test
    public void deviceInfoDescribesThisRun() throws Exception {
        JSONObject info = new JSONObject(XGAndroidHelper.getDeviceInfo());
        assertTrue(XGAndroidHelper.registerByCall);
        assertEquals("2", info.getString("version"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.SDK_INT, info.getInt("sdkInt"));
        assertEquals("com.game.xg.sanguo", info.getString("packageName"));
        assertEquals("1.0.0", info.getString("appVersionName"));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, info.getInt("screenWidth"));
        assertEquals("3", new JSONObject(XGAndroidHelper.getDeviceInfo("3")).getString("version"));
    }

    @Test
    public void keepScreenOnSetsTheWindowFlag() {
        // The idle that follows lets any work the helper posted to the main looper run before the
        // window flag is read.
        XGAndroidHelper.setKeepScreenOn();
        SdkBridgeTest.idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /**
     * checkNotifyPermission follows NotificationManager's enabled state, which is true by
     * Robolectric's default. goSettingNotifyPermission first starts the app's notification
     * settings with the package extra. When that screen cannot be started, it opens the app
     * details screen instead.
     */
    @Test
    public void notificationPermissionIsReadAndItsSettingsOpen() {
        assertTrue(XGAndroidHelper.checkNotifyPermission());
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(XGAndroidHelper.checkNotifyPermission());

        XGAndroidHelper.goSettingNotifyPermission();
        SdkBridgeTest.idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", started.getAction());
        assertEquals("com.game.xg.sanguo", started.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // Where no screen answers the notification settings, the app details open instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric throw when a started intent resolves to nothing.
        // Only the details intent gets a resolver here, so starting the notification settings
        // fails and the helper falls back to app details.
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", "com.game.xg.sanguo", null));
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "AppDetails";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(details, settingsApp);
        XGAndroidHelper.goSettingNotifyPermission();
        SdkBridgeTest.idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * NATIVE graphics mode gives real bitmap encoding and decoding, which the JPEG input and the
     * pixel check need. saveImageToGallery rewrites the file in place as PNG, inserts it into the
     * external images store and broadcasts a media scan of its path. A file that is not an image
     * returns false.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveImageToGalleryRewritesPngAndRegistersIt() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(XGAndroidHelper.saveImageToGallery(image.getPath(), "shot"));
        byte[] saved = Files.readAllBytes(image.toPath());
        // The PNG signature begins with 0x89 and then 'P', so the JPEG written above has been
        // replaced.
        assertEquals((byte) 0x89, saved[0]);
        assertEquals('P', saved[1]);
        // JPEG is lossy, so the red centre pixel is checked within a margin rather than exactly.
        int pixel = BitmapFactory.decodeFile(image.getPath()).getPixel(4, 4);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(),
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri().toString());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + image.getAbsolutePath(), scan.getDataString());

        File text = new File(activity.getCacheDir(), "notes.txt");
        Files.writeString(text.toPath(), "not an image");
        assertFalse(XGAndroidHelper.saveImageToGallery(text.getPath(), "notes"));
    }

    /**
     * The window's current brightness as a fraction, which the brightness test compares.
     */
    private float brightness() {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    /**
     * setBrightness takes a level from 0 to 255, so 204 / 255 = 0.8. Each startSleepTask call
     * restarts the timer. With calls at 0 ms and 1500 ms, the drop to 0 comes 2000 ms after the
     * second call. At 3400 ms the brightness is still 0.8, and by 3600 ms it is 0. One more
     * startSleepTask puts the 0.8 back.
     */
    @Test
    public void brightnessDropsAfterTheSleepTimeUntilRestored() {
        XGBrightnessManager.setBrightness(204);
        SdkBridgeTest.idle();
        assertEquals(0.8f, brightness(), 0.001f);

        XGBrightnessManager.setSleepTime(2000);
        XGBrightnessManager.startSleepTask();
        // idleFor advances the main looper's clock and runs the tasks that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        XGBrightnessManager.startSleepTask();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0.8f, brightness(), 0.001f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0f, brightness(), 0.001f);

        XGBrightnessManager.startSleepTask();
        SdkBridgeTest.idle();
        assertEquals(0.8f, brightness(), 0.001f);
    }
}
