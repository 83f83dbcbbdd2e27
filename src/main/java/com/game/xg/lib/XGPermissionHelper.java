/*
 * Singleton that checks and requests runtime permissions against the activity given to init, which
 * must be called before either method.
 */
package com.game.xg.lib;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import org.cocos2dx.lib.Cocos2dxActivity;

public class XGPermissionHelper {

    private static XGPermissionHelper s_instance = null;
    public static XGPermissionHelper getInstance() {
        if (s_instance == null) {
            s_instance = new XGPermissionHelper();
        }
        return s_instance;
    }

    /**
     * Sent with every request, so the activity's onRequestPermissionsResult can recognise these
     * replies.
     */
    public static int permissionRequestCode = 10000;
    private Cocos2dxActivity m_context = null;

    public void init(Cocos2dxActivity context) {
        Log.d(XGLogger.Tag, "XGPermissionHelper init");
        m_context = context;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isAllGranted(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permissions) {
                Log.d(XGLogger.Tag, m_context.toString());
                Log.d(XGLogger.Tag, p);
                if (ContextCompat.checkSelfPermission(m_context, p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(final String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            m_context.requestPermissions(permissions, permissionRequestCode);
        }
    }
}
