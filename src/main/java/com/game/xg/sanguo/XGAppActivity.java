/*
 * Game activity that forwards lifecycle and system callbacks to the shared SDK wrapper and bridges
 * device events into the JavaScript layer. onCreate sets up the helper singletons and then the
 * SDK, while onStart, onStop and onLowMemory queue script calls on the GL thread. Storage
 * permissions run as a loop: checkAllPermission either requests them or starts the update
 * callback. A denial shows a dialog that re-requests the permissions or opens app settings, and
 * returning from settings re-enters checkAllPermission through onActivityResult with the same
 * request code.
 */
package com.game.xg.sanguo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.game.xg.lib.DeviceInfoHelper;
import com.game.xg.lib.XGAndroidHelper;
import com.game.xg.lib.XGBrightnessManager;
import com.game.xg.lib.XGLogger;
import com.game.xg.lib.XGPermissionHelper;
import com.game.xg.lib.XGResourceUtils;
import com.game.xg.lib.XGSDKHelper;
import com.game.xg.lib.core.XGSDKInterface;
import com.game.xg.lib.update.XGUpdateManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class XGAppActivity extends AppActivity {

    /**
     * Checked and requested as a set; the update flow starts only when both are granted, or before
     * API 23 where runtime grants don't apply.
     */
    private final String[] needPermissions = new String[] {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is added, so this precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Log.d(XGLogger.Tag, "XGAppActivity onCreate");

        // The helpers receive the activity before the SDK wrapper initializes, and the saved state
        // reaches the wrapper before its init so it is available during setup.
        XGPermissionHelper.getInstance().init(this);
        DeviceInfoHelper.init(this);
        XGAndroidHelper.init(this);
        XGUpdateManager.getInstance().init(this);
        XGSDKHelper.init(this);
        XGBrightnessManager.getInstance().init(this);

        XGSDKWrapper.shared().setSavedInstanceState(savedInstanceState);
        XGSDKWrapper.shared().init(this);
    }


    @Override
    protected void onResume() {
        // The wrapper runs before the superclass; only Error is caught and logged here, while
        // exceptions propagate to the framework.
        try {
            XGSDKWrapper.shared().onResume();
            super.onResume();
        }catch (Error e){
            Log.d(XGLogger.Tag, e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        try{
            XGSDKWrapper.shared().onPause();
            super.onPause();
        }catch (Error e){
            Log.d(XGLogger.Tag, e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        XGSDKWrapper.shared().onDestroy();
        super.onDestroy();
        // After normal teardown the whole process is killed, so nothing held in static fields,
        // such as the helper singletons, survives into a later launch.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(XGLogger.Tag, "XGAppActivity onKeyDown keyCode: " + keyCode);

        // Back is intercepted only for apps targeting API 28 or later: the SDK's exit flow runs
        // and the event is consumed. Lower targets, and any failure reading package info, fall
        // through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PackageManager packageManager = getPackageManager();
            int targetSDKVersion = 0;
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        this.getPackageName(), 0);
                targetSDKVersion = packageInfo.applicationInfo.targetSdkVersion;
                Log.d(XGLogger.Tag, "Target SDK Version: " + targetSDKVersion);
                if (targetSDKVersion >= Build.VERSION_CODES.P) {
                    Log.d(XGLogger.Tag, "onKeyDown() keyCode: KeyEvent.KEYCODE_BACK");
                    XGSDKWrapper.shared().exit();
                    return true;
                }
            } catch (Exception e) {
                Log.e(XGLogger.Tag, e.getMessage());
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        XGSDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the app-settings screen opened by _goToAppSetting arrives with this
        // request code, so the permission check runs again with whatever the user changed there.
        if(requestCode == XGPermissionHelper.permissionRequestCode) {
            checkAllPermission();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        XGSDKWrapper.shared().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        XGSDKWrapper.shared().onRestart();
        super.onRestart();
    }

    @Override
    protected void onStop() {
        XGSDKWrapper.shared().onStop();
        super.onStop();

        try {
            // Script evaluation is queued on the GL thread, where the Cocos JavaScript engine
            // runs, and the hide callback fires only when XGAndroidHelper.registerByCall is set.
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (XGAndroidHelper.registerByCall) {
                        Log.d(XGLogger.Tag, "DeviceHideCallback.instance.onDeviceEventHideCallback()");
                        Cocos2dxJavascriptJavaBridge.evalString("XG.DeviceHideCallback.instance.onDeviceEventHideCallback()");
                    }
                }
            });
        }catch (Error e){
            Log.e(XGLogger.Tag, e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(XGLogger.Tag, "XGAppActivity onBackPressed");
        XGSDKWrapper.shared().onBackPressed();
        super.onBackPressed();
        Log.d(XGLogger.Tag, "onBackPressed()");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        XGSDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        XGSDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        XGSDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        try{
            XGSDKWrapper.shared().onStart();
            super.onStart();

            // Mirrors the hide callback in onStop: after the superclass starts, the show callback
            // is queued on the GL thread under the same registerByCall condition.
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (XGAndroidHelper.registerByCall) {
                        Log.d(XGLogger.Tag, "DeviceShowCallback.instance.onDeviceEventShowCallback()");
                        Cocos2dxJavascriptJavaBridge.evalString("XG.DeviceShowCallback.instance.onDeviceEventShowCallback()");
                    }
                }
            });
        }catch (Error e){
            Log.e(XGLogger.Tag, e.getMessage());
        }
    }

    @Override
    public void onLowMemory() {
        try {
            XGSDKWrapper.shared().onLowMemory();
            super.onLowMemory();
            // Unlike the show and hide callbacks, the low-memory call into script is not gated on
            // registerByCall.
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(XGLogger.Tag, "DeviceCallback.instance.deviceLowMemoryCallback()");
                    Cocos2dxJavascriptJavaBridge.evalString("XG.DeviceCallback.instance.deviceLowMemoryCallback()");
                }
            });
        }catch (Error e){
            Log.e(XGLogger.Tag, e.getMessage());
        }
    }

    @Override
    public void checkAllPermission() {
        // Before API 23 permissions are granted at install time, so the update callback starts
        // immediately.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            startUpdate();
        }else {
            // When any needed permission is missing, the answer arrives later in
            // onRequestPermissionsResult instead of the update starting here.
            if (!XGPermissionHelper.getInstance().isAllGranted(needPermissions)) {
                XGPermissionHelper.getInstance().requestPermissions(needPermissions);
            } else {
                startUpdate();
            }
        }
    }

    private void startUpdate(){

        try{
            // Starting the update here only means invoking the script layer's permission callback
            // on the GL thread.
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(XGLogger.Tag, "startUpdate");
                    Cocos2dxJavascriptJavaBridge.evalString("XG.UpdateAPKCallback.instance.checkPermissionCallback()");
                }
            });
        }catch (Error e){
            Log.e(XGLogger.Tag, e.getMessage());
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The SDK wrapper sees every permission result first; only results carrying
        // XGPermissionHelper.permissionRequestCode drive the update flow below.
        getXGSDKWrapper().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d(XGLogger.Tag, "===>>> onRequestPermissionsResult()-length:" + permissions.length);

        if(requestCode == XGPermissionHelper.permissionRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean allGranted = true;

                // 检查是否勾选了所有权限
                for (int i = 0; i < permissions.length; i++) {
                    // The loop stops at the first non-granted entry; for example, results
                    // {GRANTED, DENIED} set allGranted to false and lead to the settings dialog.
                    int result = grantResults[i];

                    Log.d(XGLogger.Tag, "===>>> onRequestPermissionsResult():" + permissions[i] + "：" + result);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }

                Log.d(XGLogger.Tag, "===>>> onRequestPermissionsResult()-allGranted:" + allGranted);

                // 用户至少拒绝一个权限
                if (!allGranted) {
                    Log.d(XGLogger.Tag, "===>>> onRequestPermissionsResult()-_showDialogTipUserGoToAppSetting");
                    // 弹出对话框告诉用户需要权限的原因, 并引导用户去应用权限管理中手动打开权限按钮
                    _showDialogTipUserGoToAppSetting();
                } else {
                    Log.d(XGLogger.Tag, "===>>> onRequestPermissionsResult()-sdkInit");
                    startUpdate();
                }
            }
        }
    }

    /**
     * 提示权限对话框
     */
    private void _showDialogTipUserGoToAppSetting() {
        int stringID_permission_check_missing_title = XGResourceUtils.getStringId(this, "permission_check_missing_title");
        int stringID_permission_check_guide_path = XGResourceUtils.getStringId(this, "permission_check_guide_path");
        int stringID_text_button_setting = XGResourceUtils.getStringId(this, "text_button_setting");
        int stringID_text_button_cancel = XGResourceUtils.getStringId(this, "text_button_cancel");

        // The dialog can't be dismissed by back or an outside touch. Settings leads back through
        // onActivityResult, and cancel asks for the permissions again.
        new AlertDialog.Builder(this)
                .setTitle(stringID_permission_check_missing_title)
                .setMessage(stringID_permission_check_guide_path)
                .setPositiveButton(stringID_text_button_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        _goToAppSetting();

                    }
                })
                .setNegativeButton(stringID_text_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Requests again only if something is still missing; if everything was
                        // granted meanwhile, nothing happens and no update starts from this path.
                        _requestPermissions();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 跳转到权限设置界面
     */
    private void _goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this app's own package name targets its details page in system
        // settings.
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, XGPermissionHelper.permissionRequestCode);
    }

    /**
     * 请求权限
     */
    private void _requestPermissions() {
        if (!XGPermissionHelper.getInstance().isAllGranted(needPermissions)) {
            XGPermissionHelper.getInstance().requestPermissions(needPermissions);
        }
    }

    @Override
    public String getDownloadFileProviderPath() {
        return "";
    }

    @Override
    public XGSDKInterface getXGSDKWrapper() {
        // Returns the same singleton every lifecycle forwarder above uses, so getXGSDKWrapper()
        // and XGSDKWrapper.shared() are interchangeable here.
        return XGSDKWrapper.shared();
    }
}
