/*
 * Static forwarder from game script calls to the XGSDKInterface supplied by the activity. init
 * stores the activity and fetches its wrapper once. Each method then passes its JSON string or
 * query straight through. While the wrapper is null, whether because init has not run or because
 * the activity returned none, every call does nothing and the boolean queries answer false.
 */
package com.game.xg.lib;

import android.util.Log;

import com.game.xg.lib.core.XGAppActivityBase;
import com.game.xg.lib.core.XGSDKInterface;

public class XGSDKHelper
{
    private static XGAppActivityBase s_activity = null;
    /**
     * Fetched only in init, so the reference kept is whatever the activity returned at that
     * moment.
     */
    private static XGSDKInterface xgsdkWrapper = null;
    public static void init(XGAppActivityBase activity)
    {
        Log.d(XGLogger.Tag, "XGSDKHelper init");
        s_activity = activity;
        xgsdkWrapper = s_activity.getXGSDKWrapper();
    }

    public static void sdkInit(String configJson)
    {
        Log.d(XGLogger.Tag, "XGSDKHelper sdkInit");
        if (xgsdkWrapper != null) {
            xgsdkWrapper.sdkInit(configJson);
        }
    }

    public static void sdkLogin(String loginJson)
    {
        Log.d(XGLogger.Tag, "XGSDKHelper sdkLogin");
        if (xgsdkWrapper != null) {
            xgsdkWrapper.sdkLogin(loginJson);
        }
    }

    public static void sdkPay(String payJson)
    {
        if (xgsdkWrapper != null) {
            xgsdkWrapper.sdkPay(payJson);
        }
    }

    public static void sdkLogout(String logoutJson)
    {
        if (xgsdkWrapper != null) {
            xgsdkWrapper.sdkLogout(logoutJson);
        }
    }

    public static void sdkSubmitInfo(String infoJson)
    {
       if (xgsdkWrapper != null) {
            xgsdkWrapper.sdkSubmitInfo(infoJson);
        }
    }

    public static boolean isSupportExitDialog()
    {
       if (xgsdkWrapper != null) {
            return xgsdkWrapper.isSupportExitDialog();
        }
        return false;
    }

    public static void showExitGameDialog()
    {
        if (xgsdkWrapper != null) {
            xgsdkWrapper.showExitGameDialog();
        }
    }

    public static boolean isSupportAccountCenter()
    {
        if (xgsdkWrapper != null) {
            return xgsdkWrapper.isSupportAccountCenter();
        }
        return false;
    }

    public static void uploadProductIds(String productIdsJson)
    {
        if (xgsdkWrapper != null) {
            xgsdkWrapper.uploadProductIds(productIdsJson);
        }
    }

    public static void showAccountCenter()
    {
        if (xgsdkWrapper != null) {
            xgsdkWrapper.showAccountCenter();
        }
    }

    public static void showServiceDialog()
    {
       if (xgsdkWrapper != null) {
            xgsdkWrapper.showServiceDialog();
        }
    }

    /**
     * Returns false in every case; the wrapper is called for its effect only, and its result is
     * not used.
     */
    public static boolean jumpThridparty(String value)
    {
        if (xgsdkWrapper != null) {
            xgsdkWrapper.jumpThridparty(value);
        }
        return false;
    }

    /**
     * Same pattern as jumpThridparty: forwards value and returns false.
     */
    public static boolean jumpComments(String value)
    {
        if (xgsdkWrapper != null) {
            xgsdkWrapper.jumpComments(value);
        }
        return false;
    }

    public static void SdkSubmitFilterInfo(String value)
    {
        if (xgsdkWrapper != null) {
            xgsdkWrapper.SdkSubmitFilterInfo(value);
        }
    }

    /**
     * Forwards params unchanged, unlike XGAndroidHelper.comExtMethod, which parses them itself.
     */
    public static void comExtMethod(String params)
    {
        Log.d(XGLogger.Tag, "XGSDKHelper comExtMethod");
        if (xgsdkWrapper != null) {
            xgsdkWrapper.comExtMethod(params);
        }
    }


}
