/*
 * Downloads a new APK and hands it to the system installer, showing a horizontal progress dialog
 * while it runs. init must run before startToUpdate because it stores the activity and creates the
 * DownloadManager and dialog. Download callbacks are turned into Messages tagged with a MSG_ID
 * ordinal and passed to mHandler. mHandler dispatches them to mOnUpdateListener, which drives the
 * dialog, toasts and install. Failure, cancel, pause and exception all end by clearing cached APK
 * files.
 */
package com.game.xg.lib.update;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.game.xg.lib.XGLogger;
import com.game.xg.lib.XGResourceUtils;
import com.game.xg.lib.core.XGAppActivityBase;
import com.game.xg.lib.update.download.DownloadHelper;
import com.game.xg.lib.update.download.DownloadManager;
import com.game.xg.lib.update.utils.AppUtils;
import com.game.xg.lib.update.utils.StringUtils;

import java.io.File;

public class XGUpdateManager {

    /**
     * Static and set by init. Calling init again replaces the activity used to build the dialog
     * and to launch the installer.
     */
    private static XGAppActivityBase s_activity;

    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile XGUpdateManager manager = null;
    private DownloadManager mDownloadManager;
    private ProgressDialog mProgressDialog;

    /**
     * The first call also builds mHandler, which binds to the calling thread's Looper and throws
     * if that thread has none. This call should therefore come from the main thread, so the dialog
     * and install callbacks run there.
     */
    public static XGUpdateManager getInstance() {
        if (manager == null) {                            //减少不必要的同步
            synchronized (XGUpdateManager.class) {        //同步代码块
                if (manager == null)                      //二次判断
                {
                    manager = new XGUpdateManager();
                }
            }
        }
        return manager;
    }

    public void init(XGAppActivityBase activity) {
        s_activity = activity;
        AppUtils.init(s_activity);
        mDownloadManager = DownloadManager.getInstance();
        // The dialog is built here, once per init, with the activity just stored. The listener and
        // dismissProgressDialog both depend on it already existing.
        initProgressDialog();
        Log.d(XGLogger.Tag, "XGUpdateManager init");

    }

    /**
     * 执行更新
     *
     * @param appUrl 下载地址
     */
    public void startToUpdate(String appUrl, String apkSaveParentDir) {
        Log.d(XGLogger.Tag, "startToUpdate apkUrl: " + appUrl + ", fileParentPath: " + apkSaveParentDir);
        downloadNewestApkFile(appUrl, apkSaveParentDir);

    }

    /**
     * 下载最新的apk文件
     */
    private void downloadNewestApkFile(String appUrl, String apkSaveParentDir) {
        // Sent before the download starts and from this thread, so it is queued ahead of any
        // progress message and the dialog is shown first.
        sendMessage(Constant.MSG_ID.MSG_ON_START, null);

        String urlFileName = DownloadHelper.getUrlFileName(appUrl);
        Constant.OnDownloadListener downloadListener = new Constant.OnDownloadListener() {
            @Override
            public void onException() {
                sendMessage(Constant.MSG_ID.MSG_ON_UPDATE_EXCEPTION, null);
            }

            @Override
            public void onProgress(int progress) {
                sendMessage(Constant.MSG_ID.MSG_ON_PROGRESS, progress);
            }

            @Override
            public void onSuccess() {
                // The file path is read from DownloadManager at completion time and carried as the
                // message object through to installApk.
                sendMessage(Constant.MSG_ID.MSG_ON_DOWNLOAD_FINISH, mDownloadManager.getDownloadFilePath());
            }

            @Override
            public void onFailed() {
                sendMessage(Constant.MSG_ID.MSG_ON_FAILED, null);
            }

            // A pause is handled exactly like a cancel, so it also dismisses the dialog and
            // deletes cached APK files.
            @Override
            public void onPaused() {
                sendMessage(Constant.MSG_ID.MSG_ON_CANCLE, null);
            }

            @Override
            public void onCanceled() {
                sendMessage(Constant.MSG_ID.MSG_ON_CANCLE, null);
            }
        };

        mDownloadManager.startDownload(appUrl, apkSaveParentDir, urlFileName, downloadListener);
    }


    /**
     * 发送消息到主线程
     *
     * @param id  消息id
     * @param obj 其它数据
     */
    private void sendMessage(Constant.MSG_ID id, Object obj) {
        Message message = Message.obtain();
        // Only the enum ordinal travels in the Message. handleMessage turns it back with
        // values()[what], so both sides rely on the same MSG_ID order.
        message.what = id.ordinal();
        message.obj = obj;
        mHandler.sendMessage(message);
    }

    /**
     * Runs on mHandler's thread and is the only place the dialog is shown, advanced and dismissed.
     */
    private Constant.OnUpdateListener mOnUpdateListener = new Constant.OnUpdateListener() {

        @Override
        public void onStartUpdate() {
            mProgressDialog.show();
        }

        @Override
        public void onProgress(int progress) {
            // Progress is measured against the maximum of 100 set in initProgressDialog, so a
            // value of 50 fills half the bar.
            mProgressDialog.setProgress(progress);
        }

        @Override
        public void onApkDownloadFinish(String filePath) {

            Log.d(XGLogger.Tag, "newest apk download finish. apkPath: " + filePath);
            // 下载完成后，提示安装
            dismissProgressDialog();
            installApk(filePath);
        }

        @Override
        public void onUpdateFailed() {
            showToast("update failed.");
            dismissProgressDialog();
        }

        @Override
        public void onUpdateCanceled() {
            showToast("update cancled.");
            dismissProgressDialog();
        }

        @Override
        public void onUpdateException() {
            showToast("update exception.");
            dismissProgressDialog();
        }
    };

    /**
     * 接收消息 的handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // A what outside the enum range would throw ArrayIndexOutOfBoundsException. Only
            // sendMessage posts to this handler, and it always sends a valid ordinal.
            Constant.MSG_ID msg_id = Constant.MSG_ID.values()[msg.what];
            switch (msg_id) {
                case MSG_ON_START:
                    if (mOnUpdateListener != null) {
                        mOnUpdateListener.onStartUpdate();
                    }
                    break;
                case MSG_ON_PROGRESS:
                    if (mOnUpdateListener != null) {
                        mOnUpdateListener.onProgress((Integer) msg.obj);
                    }
                    break;
                case MSG_ON_DOWNLOAD_FINISH:
                    if (mOnUpdateListener != null) {
                        mOnUpdateListener.onApkDownloadFinish((String) msg.obj);
                    }
                    break;
                case MSG_ON_FAILED:
                    if (mOnUpdateListener != null) {
                        mOnUpdateListener.onUpdateFailed();
                    }
                    Log.w(XGLogger.Tag, "MSG_ON_FAILED");
                    // A failed download deletes cached APK files too, just as the cancel and
                    // exception cases below do.
                    clearCacheApkFile();
                    break;
                case MSG_ON_CANCLE:
                    if (mOnUpdateListener != null) {
                        mOnUpdateListener.onUpdateCanceled();
                    }
                    Log.w(XGLogger.Tag, "MSG_ON_CANCLE");
                    // 下载取消，删除无用的下载文件
                    clearCacheApkFile();
                    break;
                case MSG_ON_UPDATE_EXCEPTION:
                    if (mOnUpdateListener != null) {
                        mOnUpdateListener.onUpdateException();
                    }
                    Log.w(XGLogger.Tag, "MSG_ON_UPDATE_EXCEPTION");
                    // 出现异常下载，删除文件
                    clearCacheApkFile();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化下载进度条
     */
    private void initProgressDialog() {
        final XGAppActivityBase activity = s_activity;
        mProgressDialog = new ProgressDialog(activity, XGResourceUtils.getStyleId(activity, "DialogTheme"));
        mProgressDialog.setTitle(activity.getString(XGResourceUtils.getStringId(activity, "xg_update_title")));
        mProgressDialog.setMessage(activity.getString(XGResourceUtils.getStringId(activity, "xg_update_content")));
        mProgressDialog.setMax(100);
        try {
            String packageName = s_activity.getPackageName();
            PackageManager packageManager = s_activity.getPackageManager();
            Drawable icon = packageManager.getApplicationIcon(packageName);
            mProgressDialog.setIcon(icon);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog cannot be closed by back press or by touching outside it, so it only closes
        // through dismissProgressDialog when the update ends.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissProgressDialog() {
        // Progress is reset to 0 before dismissing so the next update starts from an empty bar.
        mProgressDialog.setProgress(0);
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 取消更新
     */
    @SuppressWarnings("unused")
    private void cancelUpdate() {
        // 取消远程更新
        mDownloadManager.cancelDownload();
    }

    /**
     * 清楚apk缓存文件
     */
    private void clearCacheApkFile() {
        Log.d(XGLogger.Tag, "清除所有的apk文件");
        mDownloadManager.clearAllCacheFile();
    }

    /**
     * 安装 app
     *
     * @param apkPath
     */
    private void installApk(String apkPath) {
        // Returns early on an empty path, so a finish message without a file never starts the
        // installer.
        if (StringUtils.isEmpty(apkPath)) {
            Log.e(XGLogger.Tag, "apkPath is null.");
            return;
        }
        File apkFile = new File(apkPath);

        // install apk
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer activity start as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d(XGLogger.Tag, "installApk: " + AppUtils.getContext());
            Log.d(XGLogger.Tag, "s_activity.getPackageName: " + s_activity.getPackageName());
            Uri contentUri = FileProvider.getUriForFile(s_activity, s_activity.getPackageName() + ".fileProvider", apkFile);
            Log.d(XGLogger.Tag, "apkUri: " + contentUri.toString() + "   " + contentUri.getPath());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        s_activity.startActivity(intent);
    }

    /**
     * 显示Toast
     *
     * @param text
     */
    public void showToast(final String text) {
        // The toast is handed to AppUtils.runOnUIThread instead of being shown on the caller's
        // thread, and it uses the context AppUtils was initialised with in init.
        AppUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppUtils.getContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
