/*
 * Static bridge that lets game script running in the Cocos2d-x engine reach Android features:
 * dialogs, storage paths, permission checks, device info, local notifications, screen flags,
 * notification settings and the photo gallery. Call init first, because most methods read the
 * activity stored in s_activity and throw a NullPointerException before it is set. Work that
 * touches views is posted to the UI thread with runOnUiThread. Dialog button results go back to
 * script on the GL thread through Cocos2dxJavascriptJavaBridge.evalString. Notification configs
 * arrive as JSON strings, are rebuilt into the key layout XGAlarmManager reads, and are passed on
 * as strings.
 */
package com.game.xg.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.game.xg.lib.bugly.BuglyAgent;
import com.game.xg.lib.core.XGAppActivityBase;
import com.game.xg.lib.notify.XGAlarmManager;
import com.game.xg.lib.update.XGUpdateManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class XGAndroidHelper
{
    /**
     * Becomes true once the no-argument getDeviceInfo has been called, and is never reset in this
     * class.
     */
    public static boolean registerByCall = false;
    /**
     * The activity that most methods below use for threads, windows, package data and intents;
     * each init call replaces it.
     */
    private static XGAppActivityBase s_activity = null;
    public static void init(XGAppActivityBase activity)
    {
        Log.d(XGLogger.Tag, "XGAndroidHelper init");
        s_activity = activity;
    }

    /**
     * Builds a two-button dialog on the UI thread, because dialogs must be created there. The app
     * icon is added when the package manager finds it; otherwise the dialog shows with no icon.
     * setCancelable(false) keeps the back key and outside touches from closing it, so the user
     * must pick a button, and each button reports to its own script callback.
     */
    public static void showDoubleBtnDialog(final String title, final String message, final String confirm, final String cancel) {
        Log.i(XGLogger.Tag,"showDoubleBtnDialog:"+title+message+confirm+cancel);
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alertDialog = new AlertDialog.Builder(s_activity, AlertDialog.THEME_HOLO_DARK).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setCancelable(false);
                try {
                    String packageName = s_activity.getPackageName();
                    PackageManager pManager = s_activity.getPackageManager();
                    Drawable drawable = pManager.getApplicationIcon(packageName);
                    alertDialog.setIcon(drawable);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The click arrives on the UI thread, but the script callback is evaluated
                        // on the GL thread, where Cocos2d-x runs its script engine.
                        s_activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("XG.DialogCallback.instance.dialogConfirmCallback()");
                                Log.i(XGLogger.Tag, "onClick:BUTTON_POSITIVE");
                                alertDialog.dismiss();
                            }
                        });
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        s_activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("XG.DialogCallback.instance.dialogCancelCallback()");
                                Log.i(XGLogger.Tag, "onClick:BUTTON_NEGATIVE");
                                alertDialog.dismiss();
                            }
                        });
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Same flow as showDoubleBtnDialog with only a confirm button, which reports through
     * dialogConfirmCallback; unlike the two-button form, it logs nothing.
     */
    public static void showSingleBtnDialog(final String title, final String message, final String confirm) {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alertDialog = new AlertDialog.Builder(s_activity, AlertDialog.THEME_HOLO_DARK).create();
                alertDialog.setTitle(title);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(message);
                try {
                    String packageName = s_activity.getPackageName();
                    PackageManager pManager = s_activity.getPackageManager();
                    Drawable drawable = pManager.getApplicationIcon(packageName);
                    alertDialog.setIcon(drawable);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        s_activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("XG.DialogCallback.instance.dialogConfirmCallback()");
                                alertDialog.dismiss();
                            }
                        });
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Hands the download to the update manager singleton on the UI thread; apkUrl and
     * fileParentPath pass through unchanged.
     */
    public static void updateApk(final String apkUrl, final String fileParentPath)
    {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XGUpdateManager.getInstance().startToUpdate(apkUrl, fileParentPath);
            }
        });
    }

    /**
     * Chooses the storage root from both the running and the target SDK level. Only when both are
     * Android 11 (R) or higher does it use the app-specific external cache directory, and then
     * only if storage is mounted readable and writable; otherwise it returns an empty string. For
     * example, running on 33 with a target of 29 takes the else branch and returns the shared
     * external storage root.
     */
    public static String getExternalStorateDir()
    {
        ApplicationInfo applicationInfo = s_activity.getApplicationInfo();
        final int targetSDKVersion = applicationInfo.targetSdkVersion;
        Log.d(XGLogger.Tag, "getExternalStorateDir()-targetSDKVersion:" + targetSDKVersion);
        Log.d(XGLogger.Tag, "getExternalStorateDir()-runningSDKVersion:" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && targetSDKVersion >= Build.VERSION_CODES.R)
        {
            if( isExternalStorageWritable() && isExternalStorageReadable())
            {
                return s_activity.getExternalCacheDir().getAbsolutePath();
            }
            return "";
        }
        else
        {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    // Checks if a volume containing external storage is available
    // for read and write.
    private static boolean isExternalStorageWritable() {
        Boolean bIsWritable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Log.d(XGLogger.Tag, "isExternalStorageWritable:" + (bIsWritable ? "true":"false"));
        return bIsWritable;
    }

    // Checks if a volume containing external storage is available to at least read.
    private static boolean isExternalStorageReadable() {
        // Both MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY count, so any state that passes the
        // writable check also passes this one.
        Boolean bIsReadable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        Log.d(XGLogger.Tag, "isExternalStorageReadable:" + (bIsReadable ? "true":"false"));
        return bIsReadable;
    }

    /**
     * Delegates to the activity's own checkAllPermission on the UI thread.
     */
    public static void checkAllPermission()
    {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_activity.checkAllPermission();
            }
        });
    }

    /**
     * Marks registerByCall and asks for version "2" of the device info.
     */
    public static String getDeviceInfo()
    {
        registerByCall = true;
        return getDeviceInfo("2");
    }

    /**
     * Returns the JSON text built by DeviceInfoHelper for the given version, or an empty string if
     * building it throws JSONException.
     */
    public static String getDeviceInfo(String version)
    {
        try
        {
            return DeviceInfoHelper.getDeviceInfo(version);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads content, title, repeatInterval, delta and id from the config and rebuilds them under
     * the keys XGAlarmManager expects, with content filling both ticker and text. A missing or
     * mistyped field throws JSONException; the exception is only printed, and nothing is
     * scheduled. For example, {"content":"c","title":"t","repeatInterval":0,"delta":60,"id":3}
     * becomes ticker, title and text plus tag "once", triggerOffset 60, id 3 and packageName.
     */
    public static void addIntervalNotify(String intervalNotifyConfig)
    {
        Log.d(XGLogger.Tag, "addIntervalNotify=====");
        try {
            JSONObject jsonObject = new JSONObject(intervalNotifyConfig);
            String content = jsonObject.getString("content");
            String title = jsonObject.getString("title");
            int interval = jsonObject.getInt("repeatInterval");
            int delta = jsonObject.getInt("delta");
            int id = jsonObject.getInt("id");
            JSONObject notifyParams = new JSONObject();
            notifyParams.put("ticker", content);
            notifyParams.put("title", title);
            notifyParams.put("text", content);

            // A zero or negative repeat marks a one-shot notification, and a positive one is sent
            // as intervalAtMillis, so the two keys never appear together.
            if (interval <= 0) {
                notifyParams.put("tag", "once");
            } else {
                notifyParams.put("intervalAtMillis", interval);
            }
            notifyParams.put("triggerOffset", delta);
            notifyParams.put("id", id);
            // Holds the activity's fully qualified class name, not the value of getPackageName.
            notifyParams.put("packageName", s_activity.getClass().getName());
            Log.d(XGLogger.Tag, "XGAlarmManager:addNotify packageName=" + notifyParams.getString("packageName"));
            Log.d(XGLogger.Tag, "XGAlarmManager:addNotify key=" + id);
            Log.d(XGLogger.Tag, "XGAlarmManager:v triggerOffset=" + delta);
            Log.d(XGLogger.Tag, "XGAlarmManager:addNotify text=" + content);
            XGAlarmManager.addIntervalNotify(s_activity, notifyParams.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same rebuilding as addIntervalNotify, except the trigger comes from the config's date
     * string, passed on untouched in place of triggerOffset. The result goes to
     * XGAlarmManager.addCalendarNotify.
     */
    public static void addCalendarNotify(String calendarNotifyConfig)
    {
        Log.d(XGLogger.Tag, "addCalendarNotify=====");
        try {
            JSONObject jsonObject = new JSONObject(calendarNotifyConfig);
            String content = jsonObject.getString("content");
            String title = jsonObject.getString("title");
            int interval = jsonObject.getInt("repeatInterval");
            String date = jsonObject.getString("date");
            int id = jsonObject.getInt("id");
            JSONObject notifyParams = new JSONObject();
            notifyParams.put("ticker", content);
            notifyParams.put("title", title);
            notifyParams.put("text", content);

            if (interval <= 0) {
                notifyParams.put("tag", "once");
            } else {
                notifyParams.put("intervalAtMillis", interval);
            }
            notifyParams.put("date", date);
            notifyParams.put("id", id);
            notifyParams.put("packageName", s_activity.getClass().getName());
            Log.d(XGLogger.Tag, "XGAlarmManager:addCalendarNotify packageName=" + notifyParams.getString("packageName"));
            Log.d(XGLogger.Tag, "XGAlarmManager:addCalendarNotify key=" + id);
            Log.d(XGLogger.Tag, "XGAlarmManager:date=" + date);
            Log.d(XGLogger.Tag, "XGAlarmManager:addCalendarNotify text=" + content);
            XGAlarmManager.addCalendarNotify(s_activity, notifyParams.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the notification scheduled under this id, the same id given in the config of either
     * add method.
     */
    public static void removeNotify(int id)
    {
        Log.d(XGLogger.Tag, "removeNotify=====");
        XGAlarmManager.cancelNotify(s_activity, id);
    }

    /**
     * Window flags are changed on the UI thread; nothing in this class clears FLAG_KEEP_SCREEN_ON
     * again.
     */
    public static void setKeepScreenOn()
    {
        Log.d(XGLogger.Tag, "setKeepScreenOn=====");
        s_activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                s_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Does nothing below Android 8.0 (O); from that level on, it opens the settings screen on the
     * UI thread.
     */
    public static void goSettingNotifyPermission()
    {
        Log.d(XGLogger.Tag, "goSettingNotifyPermission=====");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            s_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _goSettingNotifyPermission();
                }
            });
        }
    }

    /**
     * First tries the app's notification settings screen, passing the package name as the standard
     * extra and the uid under app_uid. If starting that screen throws, it falls back to the app
     * details screen, addressed by a package: URI.
     */
    private static void _goSettingNotifyPermission()
    {
        try{
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", s_activity.getPackageName());
            intent.putExtra("app_uid", s_activity.getApplicationInfo().uid);
            s_activity.startActivity(intent);
            // Returning here keeps the fallback from opening a second screen.
            return;
        } catch (Exception e){
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", s_activity.getPackageName(), null));
        s_activity.startActivity(intent);
    }

    /**
     * True when notifications are enabled for this app, as reported by NotificationManagerCompat.
     */
    public static boolean checkNotifyPermission()
    {
        Log.d(XGLogger.Tag, "checkNotifyPermission=====");
        return NotificationManagerCompat.from(s_activity).areNotificationsEnabled();
    }

    /**
     * Decodes the image at filePath and rewrites that same file as a PNG at quality 100. It then
     * inserts it into MediaStore with fileName as its title and asks the media scanner to index
     * it. Returns false if the file cannot be decoded, written or inserted, and true once the
     * broadcast is sent.
     */
    public static boolean saveImageToGallery(String filePath, String fileName)
    {
        Log.d(XGLogger.Tag, "saveImageToGallery=====");
        // A null bitmap means the path is missing or is not a decodable image, and nothing is
        // written.
        Bitmap bmp = BitmapFactory.decodeFile(filePath);
        if (bmp == null) {
            return false;
        }
        File file = new File(filePath);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            MediaStore.Images.Media.insertImage(s_activity.getApplicationContext().getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        s_activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    /**
     * 通用扩展接口
     * @param params JSON格式的参数: {tag: 功能标识, value: 参数值}
     */
    public static void comExtMethod(String params) {
        Log.d(XGLogger.Tag, "XGAndroidHelper comExtMethod: " + params);
        
        if(TextUtils.isEmpty(params)) {
            Log.d(XGLogger.Tag, "参数为空");
            return;
        }

        try{
            // 解析JSON参数
            JSONObject jsonObject = new JSONObject(params);
            // optString with an empty default turns a missing key into an empty string instead of
            // throwing. Invalid JSON, or any exception from a handler, is only logged by the catch
            // below.
            String tag = jsonObject.optString("tag", "");
            String value = jsonObject.optString("value", "");
            
            // With no tag there is nothing to dispatch.
            if(TextUtils.isEmpty(tag)) {
                return;
            }
            // Tags other than the cases below are logged here and otherwise ignored.
            Log.d(XGLogger.Tag, "通用扩展接口 comExtMethod, tag: " + tag + ", value: " + value);
            
            // 根据tag分发到不同的处理逻辑
            switch(tag) {
                case "exitGame":
                    break;
                    
                case "sentryMsg":
                    // 上传游戏异常信息
                    BuglyAgent.sendSentryMsg(value);
                    break;
            }
            
        }catch (Exception e){
            Log.e(XGLogger.Tag, "comExtMethod Exception: " + e.getMessage());
        }
    }
}
