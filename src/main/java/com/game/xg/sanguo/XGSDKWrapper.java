/*
 * Bridges a Cocos2d-x JavaScript game and the MLGame platform SDK through one shared singleton.
 * Game script calls the sdk* and show* methods with JSON strings. The wrapper parses them and
 * calls the SDK on the activity's UI thread. SDK listener results are turned into small JSON
 * objects that the *Callback methods evaluate as JavaScript on the GL thread. Every thread hop
 * goes through the activity held in a weak reference, so init must run first, and a hop is dropped
 * with a log line once that activity is gone. Most activity lifecycle events are forwarded to the
 * SDK, and a single-thread scheduler delays the login result by one second.
 */
package com.game.xg.sanguo;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.game.xg.lib.XGLogger;
import com.game.xg.lib.bugly.BuglyAgent;
import com.game.xg.lib.core.XGSDKInterface;
import com.mlgame.MLGamePay;
import com.mlgame.MLGameSDK;
import com.mlgame.MLGameUser;
import com.mlgame.sdk.IScreenCapturerCallBack;
import com.mlgame.sdk.MLGameListener;
import com.mlgame.sdk.MLInitResult;
import com.mlgame.sdk.MLPayParams;
import com.mlgame.sdk.MLPayResult;
import com.mlgame.sdk.MLSDK;
import com.mlgame.sdk.MLUserExtraData;
import com.mlgame.sdk.callback.ICallBack;
import com.mlgame.sdk.plugin.MLAnalytics;
import com.mlgame.sdk.utils.ServiceDialogUtil;
import com.mlgame.sdk.verify.MLGameToken;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class XGSDKWrapper implements XGSDKInterface {

    /**
     * Created lazily by shared(); after the first call, every caller of shared() gets this same
     * object and shares its activity reference.
     */
    private static XGSDKWrapper s_instance = null;
    /**
     * Held weakly so the wrapper does not keep a destroyed activity alive; it is null until init
     * and may be cleared later, which is why every use goes through getActivity() and a null
     * check.
     */
    private WeakReference<XGAppActivity> mActivity = null;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static XGSDKWrapper shared() {
        if (XGSDKWrapper.s_instance == null) {
            XGSDKWrapper.s_instance = new XGSDKWrapper();
        }
        return XGSDKWrapper.s_instance;
    }

    /**
     * Returns null both before init and after the activity has been collected, so callers must
     * handle null.
     */
    public XGAppActivity getActivity() {
        return this.mActivity != null ? this.mActivity.get() : null;
    }

    /// 游戏初始化
    public void init(XGAppActivity activity) {

        // The activity must be stored before the posted runnable runs, because that runnable reads
        // getActivity(); the listener is registered before SDK init so that results raised by init
        // reach it.
        Log.d(XGLogger.Tag, "XGSDKWrapper init");

        this.mActivity = new WeakReference<XGAppActivity>(activity);
        this._initMLSDKListeners();

        runOnUiThread("XGSDKWrapper init", new Runnable() {

            @Override
            public void run() {
                // SDK init and its onCreate hook run as a pair on the UI thread; no other method
                // here forwards onCreate.
                MLGameSDK.getInstance().init(getActivity());
                MLGameSDK.getInstance().onCreate();
            }
        });
    }

    private void _initMLSDKListeners() {
        // One listener receives every SDK event; login and account-switch events end in the
        // JavaScript login or logout callbacks, while init, pay and result-code events are only
        // logged.
        MLGameSDK.getInstance().setSDKListener(new MLGameListener() {
            @Override
            public void onInitResult(MLInitResult result) {
                Log.d(XGLogger.Tag, "mlsdk initCallback, onInitResult: " + result.getExtension());
            }

            @Override
            public void onLogout() {
                Log.d(XGLogger.Tag, "个人中心退出帐号成功");
                logoutEvent();
            }

            @Override
            public void onResult(final int code, final String msg) {
                // Results are handled on the SDK's main thread and only logged, except code 8
                // (logout success), which also logs the user out of MLAnalytics; unknown codes
                // fall to the default branch and log msg.
                MLGameSDK.getInstance().runOnMainThread(new Runnable() {
                    public void run() {
                        Log.d("MLGameSDK " , "onResult:" + msg);
                        // MLGameSDK 结果码
                        switch (code)
                        {
                            case 1:
                                Log.d(XGLogger.Tag,"MLGameSDK 初始化成功");
                                break;
                            case 2:
                                Log.d(XGLogger.Tag,"MLGameSDK 初始化失败");
                                break;
                            case 6:
                                Log.d(XGLogger.Tag,"MLGameSDK 登录超时");
                                break;
                            case 4:
                                Log.d(XGLogger.Tag,"MLGameSDK 登录成功");
                                break;
                            case 5:
                                Log.d(XGLogger.Tag,"MLGameSDK 登录失败");
                                break;
                            case 10:
                                Log.d(XGLogger.Tag,"MLGameSDK 支付成功");
                                break;
                            case 11:
                                Log.d(XGLogger.Tag,"MLGameSDK 支付失败");
                                break;
                            case 8:
                                Log.d(XGLogger.Tag,"MLGameSDK 登出成功");
                                MLAnalytics.getInstance().logout();
                                break;
                            case 9:
                                Log.d(XGLogger.Tag,"MLGameSDK 登出失败");
                                break;
                            default:
                            {
                                Log.d(XGLogger.Tag, "MLGameSDK message: " + msg);
                                break;
                            }

                        }

                    }
                });
            }

            // A successful token with a non-empty token and userId sends
            // {"code":0,"token":...,"userId":...} to the game one second later; a successful token
            // missing either value sends nothing, and a failed one sends {"code":-1} at once.
            @Override
            public void onAuthResult(MLGameToken token) {
                if (token.isSuc()) {
                    String userId = token.getUserID();
                    String retToken = token.getToken();
                    Log.d(XGLogger.Tag, "loginSuc onAuthResult token:"+retToken+", userId:"+ userId);

                    if (retToken != null && !retToken.isEmpty() && userId != null && !userId.isEmpty())
                    {
                        try {
                            final JSONObject data = new JSONObject();
                            data.put("code", 0);
                            data.put("token", retToken);
                            data.put("userId", userId);
                            // The delay runs on the shared single-thread scheduler, so
                            // sdkLoginCallback is entered from that thread and then hops to the GL
                            // thread itself; exceptions are logged here because the returned
                            // future is never read.
                            scheduler.schedule(() -> {
                                try {
                                    sdkLoginCallback(data.toString());
                                } catch (Exception e) {
                                    Log.e("SDK", "Login callback failed", e);
                                }
                            }, 1, TimeUnit.SECONDS);

                        } catch (JSONException e) {
                            Log.d(XGLogger.Tag, "XGSDKWrapper onAuthResult:"+e.getMessage());
                        }
                    }
                }
                else {
                    // The failure path is not delayed, so a failed login reaches the game
                    // immediately while a successful one takes at least a second.
                    final JSONObject data = new JSONObject();
                    try {
                        data.put("code", -1);
                        Log.d(XGLogger.Tag,"获取Token失败");
                        sdkLoginCallback(data.toString());
                    } catch (JSONException e) {
                        Log.d(XGLogger.Tag, "XGSDKWrapper onAuthResult err:"+e.getMessage());
                    }
                }
            }

            @Override
            public void onPayResult(MLPayResult result) {
                Log.d(XGLogger.Tag,"支付成功,商品:"+result.getProductID());
            }

            @Override
            public void onSwitchAccount(Map map) {
                Log.d(XGLogger.Tag, "onSwitchAccount(Map map)");
                // Both switch-account variants show a toast and then report a logout with code 0,
                // so the game sees an account switch as a logout.
                runOnUiThread("onSwitchAccount(map)", new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "切换帐号并登录成功", Toast.LENGTH_SHORT).show();
                        logoutEvent();
                    }
                });
            }

            @Override
            public void onSwitchAccount() {
                Log.d(XGLogger.Tag, "onSwitchAccount()");
                runOnUiThread("onSwitchAccount", new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "切换帐号成功", Toast.LENGTH_SHORT).show();
                        logoutEvent();
                    }
                });
            }

            @Override
            public Bitmap onBitmap() {
                return null;
            }

            @Override
            public void onScreenCapturer(IScreenCapturerCallBack callBack) {
                Log.d(XGLogger.Tag, "onScreenCapturer，在callback内回回传游戏截图的bitmap");
            }

            @Override
            public void onCustomData(String customData) {

            }

            @Override
            public void onLoginResult(Map map) {

            }
            // Shared by onLogout and both switch-account events; it sends {"code":0} to
            // sdkLogoutCallback, and a JSONException from put is only logged.
            private void logoutEvent(){
                try {
                    final JSONObject data = new JSONObject();
                    data.put("code", 0);
                    sdkLogoutCallback(data.toString());
                } catch (JSONException e) {
                    Log.d(XGLogger.Tag, "XGSDKWrapper logoutEvent:"+e.getMessage());
                }
            }
        });
    }

    /// SDK 初始化
    @Override
    public void sdkInit(String arg) {
        // Reports {"code":0,"channelId":n} straight away, with n taken from
        // MLSDK.getCurrChannel(); it does not wait for the SDK's own init result, which arrives
        // separately through the listener.
        Log.d(XGLogger.Tag, "XGSDKWrapper sdkInit");

        int channelId = MLSDK.getInstance().getCurrChannel();

        try {
            final JSONObject data = new JSONObject();
            data.put("code", 0);
            data.put("channelId", channelId);
            sdkInitCallback(data.toString());

        } catch (JSONException e) {
            Log.d(XGLogger.Tag, "XGSDKWrapper sdkInit:"+e.getMessage());
        }

    }

    /// SDK 登录
    @Override
    public void sdkLogin(String arg) {
        // Only starts login on the UI thread; the outcome reaches the game later through
        // onAuthResult and sdkLoginCallback.
        Log.d(XGLogger.Tag, "XGSDKWrapper sdkLogin");
        runOnUiThread("sdkLogin", new Runnable() {

            @Override
            public void run() {
                MLGameUser.getInstance().login();
            }
        });
    }

    /// 提交角色信息
    @Override
    public void sdkSubmitInfo(final String arg) {
        // Returns without action when the SDK lacks submitExtraData. Otherwise it parses arg into
        // XGSDKData.RoleInfo, maps its type to an event name and submits the role data. Parse
        // errors and other errors are logged, and nothing is reported back to the game.
        Log.d(XGLogger.Tag, "XGSDKWrapper sdkSubmitInfo:" + arg);

        boolean isSupport = MLGameUser.getInstance().isSupport("submitExtraData");
        if (!isSupport) {
            Log.d(XGLogger.Tag, "sdkSubmitInfo not supported by current SDK");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(arg);
            XGSDKData.RoleInfo roleInfo = new XGSDKData.RoleInfo(jsonObject);
            
            // 使用XGSDKData中定义的映射逻辑
            String eventName = XGSDKData.mapEventType(roleInfo.type);
            Log.d(XGLogger.Tag, "roleInfo.type: " + roleInfo.type + ", eventName: " + eventName + ", roleInfo.roleData: " + roleInfo.roleData.toString());

            MLUserExtraData mlUserExtraData = XGSDKWrapper.getMlUserExtraData(eventName, roleInfo.roleData);
            MLGameUser.getInstance().submitExtraData(mlUserExtraData);
            
        } catch (org.json.JSONException e) {
            Log.d(XGLogger.Tag, "XGSDKWrapper sdkSubmitInfo parse error: " + e.getMessage());
        } catch (Exception e) {
            Log.e(XGLogger.Tag, "XGSDKWrapper sdkSubmitInfo unexpected error", e);
        }
    }

    /**
     * Copies role fields onto SDK parameter keys and renames several of them: roleCreatetime
     * becomes roleCTime, coinNumber becomes balance, rolePower becomes powerNum and roleProfession
     * becomes roleType.
     */
    private static MLUserExtraData getMlUserExtraData(String eventName, XGSDKData.RoleData roleData) {
        MLUserExtraData mlUserExtraData = new MLUserExtraData();
        mlUserExtraData.setParam("eventName", eventName); // 事件名称

        mlUserExtraData.setParam("roleId", roleData.roleId); // 角色id
        mlUserExtraData.setParam("roleName", roleData.roleName);  // 角色名称
        mlUserExtraData.setParam("roleLevel", roleData.roleLevel); // 角色等级
        mlUserExtraData.setParam("serverId", roleData.serverId); // 服务器ID
        mlUserExtraData.setParam("serverName", roleData.serverName); // 服务器名称
        mlUserExtraData.setParam("vipLevel", roleData.vipLevel); //角色VIP等级
        mlUserExtraData.setParam("roleCTime", roleData.roleCreatetime); // 游戏内角色创建时间
        mlUserExtraData.setParam("balance", roleData.coinNumber); // 用户游戏币余额
        mlUserExtraData.setParam("partyName", roleData.partyName); // 帮派名称
        mlUserExtraData.setParam("recharge", roleData.recharge);  // 累充多少
        mlUserExtraData.setParam("powerNum", roleData.rolePower);  // 角色战力
        mlUserExtraData.setParam("roleType", roleData.roleProfession);  // 战斗角色类型
        Log.d(XGLogger.Tag, "XGSDKWrapper getMlUserExtraData data: " + mlUserExtraData.toString());
        return mlUserExtraData;
    }

    /// SDK 支付
    @Override
    public void sdkPay(final String arg) {

        // Everything below runs on the UI thread. Bad JSON, an amount or count of zero or less, or
        // any other exception ends the attempt with a log line, and no payment call or callback
        // follows.
        Log.d(XGLogger.Tag,"XGSDKWrapper sdkPay:"+arg);
        runOnUiThread("sdkPay", new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(arg);
                    final XGSDKData.PayInfo payInfo = new XGSDKData.PayInfo(jsonObject);

                    if (payInfo.payData.amount <= 0 || payInfo.payData.count <= 0) {
                        Log.e(XGLogger.Tag, "sdkPay invalid amount or count, amount=" + payInfo.payData.amount + ", count=" + payInfo.payData.count);
                        return;
                    }

                    Log.d(XGLogger.Tag, "payInfo.type: " + payInfo.type + ", payInfo.payData: " + payInfo.payData.toString());

                    MLPayParams mlPayParams = new MLPayParams();
                    // The channel here comes from the manifest meta-data key sdk_channel_id, not
                    // from MLSDK.getCurrChannel() as in sdkInit, and it decides which product id
                    // field is sent.
                    int channelId = getChannelId("sdk_channel_id");
                    String productId = getProductId(payInfo, channelId);
                    mlPayParams.setProductId(productId);
                    mlPayParams.setProductName(payInfo.payData.productName);
                    mlPayParams.setProductDesc(payInfo.payData.productDesc);
                    mlPayParams.setPrice(payInfo.payData.amount);
                    mlPayParams.setRatio(payInfo.payData.ratio);

                    mlPayParams.setCurrency(payInfo.payData.currency);
                    mlPayParams.setBuyNum(payInfo.payData.count);

                    XGSDKData.RoleData roleData = payInfo.payData.roleData;
                    // Coin count and role level arrive as strings and are parsed leniently: a
                    // missing or non-numeric coin count becomes 0, and a missing or non-numeric
                    // role level becomes 1.
                    mlPayParams.setCoinNum(XGSDKWrapper.safeParseInt(roleData.coinNumber, 0));

                    mlPayParams.setServerId(roleData.serverId);
                    mlPayParams.setServerName(roleData.serverName);
                    mlPayParams.setRoleId(roleData.roleId);
                    mlPayParams.setRoleName(roleData.roleName);
                    mlPayParams.setRoleLevel(XGSDKWrapper.safeParseInt(roleData.roleLevel, 1));
                    mlPayParams.setVip(roleData.vipLevel);

                    // The extension joins payType, the amount divided by 100 and orderId with
                    // underscores; for an integer amount the division truncates, so 650
                    // contributes 6.
                    mlPayParams.setExtension(payInfo.payData.payType + "_" + payInfo.payData.amount / 100 + "_" + payInfo.payData.orderId);

                    Log.d(XGLogger.Tag,"MLGamePay params.getProductId: " + mlPayParams.getProductId());
                    MLGamePay.getInstance().pay(getActivity(), mlPayParams);

                } catch (JSONException e) {
                    Log.d(XGLogger.Tag, "XGSDKWrapper sdkPay json error: " + e.getMessage());
                } catch (Exception e) {
                    Log.e(XGLogger.Tag, "XGSDKWrapper sdkPay unexpected error", e);
                }
            }
        });

    }

    /**
     * Sends payData.productId, except on channel 710111002, where payData.positionId is sent
     * instead; every other channel keeps productId, including 0 when the meta-data cannot be read.
     */
    private String getProductId(XGSDKData.PayInfo payInfo, int channelId) {
        String productId = payInfo.payData.productId;
        if (channelId == 710111002) {
            productId = payInfo.payData.positionId;
        }

        return productId;
    }

    /**
     * Trims before parsing, so " 12 " gives 12. Null, empty, non-numeric text such as "abc" and
     * values beyond int range all give defaultValue instead of throwing.
     */
    private static int safeParseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    // 转义后可放入 JS 单引号字符串
    private static String escapeJsString(String value) {
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added before each quote would be doubled too. For example, a'b\c becomes a\'b\\c. Null
        // stays null, which String.format then writes as the text null inside the quotes.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /// SDK 注销
    @Override
    public void sdkLogout(String arg) {
        // Starts logout on the UI thread; no callback is sent from here, and sdkLogoutCallback is
        // reached only from the listener's onLogout and switch-account events.
        Log.d(XGLogger.Tag,"XGSDKWrapper sdkLogout");
        runOnUiThread("sdkLogout", new Runnable() {

            @Override
            public void run() {
                MLGameUser.getInstance().logout();
            }
        });
    }

    /// SDK 初始化回调
    @Override
    public void sdkInitCallback(final String args) {
        // Each *Callback method follows this pattern: the JSON string is escaped and passed as a
        // single-quoted argument to a method on XG.SDKCallback.instance, evaluated on the GL
        // thread. The catch covers Errors thrown while posting, not Errors raised later inside the
        // runnable.
        try {
            runOnGLThread("sdkInitCallback", new Runnable() {
                @Override
                public void run() {
                    Log.d(XGLogger.Tag,"XGSDKWrapper sdkInitCallback:"+args);
                    org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(String.format("XG.SDKCallback.instance.sdkInitCallback('%s')", escapeJsString(args)));
                }
            });
        } catch (Error e) {
            Log.e(XGLogger.Tag, e.getMessage());
        }
    }

    /// SDK 登录回调
    @Override
    public void sdkLoginCallback(final String args) {
        // Receives {"code":0,...} from onAuthResult after the one-second delay, or {"code":-1} at
        // once when the token fails.
        try {
            runOnGLThread("sdkLoginCallback", new Runnable() {
                @Override
                public void run() {
                    Log.d(XGLogger.Tag,"XGSDKWrapper sdkLoginCallback:"+args);
                    org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(String.format("XG.SDKCallback.instance.sdkLoginCallback('%s')", escapeJsString(args)));
                }
            });
        } catch (Error e) {
            Log.e(XGLogger.Tag, e.getMessage());
        }
    }

    /// SDK 支付回调
    @Override
    public void sdkPayCallback(final String args) {
        try {
            runOnGLThread("sdkPayCallback", new Runnable() {
                @Override
                public void run() {
                    Log.d(XGLogger.Tag,"XGSDKWrapper sdkPayCallback:"+args);
                    org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(String.format("XG.SDKCallback.instance.sdkPayCallback('%s')", escapeJsString(args)));
                }
            });
        } catch (Error e) {
            Log.e(XGLogger.Tag, e.getMessage());
        }
    }

    /// SDK 注销回调
    @Override
    public void sdkLogoutCallback(final String args) {
        // Reached from logoutEvent with {"code":0}, for both explicit logouts and account
        // switches.
        try {
            runOnGLThread("sdkLogoutCallback", new Runnable() {
                @Override
                public void run() {
                    Log.d(XGLogger.Tag,"XGSDKWrapper sdkLogoutCallback:"+args);
                    org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(String.format("XG.SDKCallback.instance.sdkLogoutCallback('%s')", escapeJsString(args)));
                }
            });
        } catch (Error e) {
            Log.e(XGLogger.Tag, e.getMessage());
        }
    }


    /// SDK 提交角色信息回调
    @Override
    public void sdkSubmitInfoCallback(final String args) {
        try {
            runOnGLThread("sdkSubmitInfoCallback", new Runnable() {
                @Override
                public void run() {
                    Log.d(XGLogger.Tag,"XGSDKWrapper sdkSubmitInfoCallback:"+args);
                    org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(String.format("XG.SDKCallback.instance.sdkSubmitInfoCallback('%s')", escapeJsString(args)));
                }
            });
        } catch (Error e) {
            Log.e(XGLogger.Tag, e.getMessage());
        }
    }

    /**
     * Asks the SDK whether its showAccountCenter feature is available; showAccountCenter repeats
     * this check when it runs.
     */
    @Override
    public boolean isSupportAccountCenter() {
        return MLGameUser.getInstance().isSupport("showAccountCenter");
    }

    @Override
    public void showAccountCenter() {
        runOnUiThread("showAccountCenter", new Runnable() {

            @Override
            public void run() {
                // The check happens inside the posted runnable, so a request made while the
                // feature is unsupported is ignored on the UI thread without a callback.
                if (isSupportAccountCenter()) {
                    MLGameUser.getInstance().showAccountCenter();
                }
            }
        });
    }

    /// 是否支持退出确认对话框
    @Override
    public boolean isSupportExitDialog() {
        return MLGameUser.getInstance().isSupport("exit");
    }

    /// 显示游戏退出对话框
    @Override
    public void showExitGameDialog() {
        // Delegates to exit(), which chooses between the SDK's dialog and the game's own.
        exit();
    }

    /**
     * When the SDK supports exit, its exit flow runs on the UI thread. Otherwise the game receives
     * {"tag":"exitGame","value":""} through sendMsgToCp so it can show its own prompt. A missing
     * activity on that path ends the call with an error log.
     */
    public void exit() {
        boolean isSupport = isSupportExitDialog();
        Log.d(XGLogger.Tag, "isSupportExitDialog():" + isSupport);
        if (isSupport) {
            // support exit dialog show
            _showExitGameDialog();
        } else {
            Log.d(XGLogger.Tag, "show custom exit alert dialog!");
            XGAppActivity activity = getActivity();
            if (activity == null) {
                Log.e(XGLogger.Tag, "exit: activity is null");
                return;
            }

            try {
                sendMsgToCp("exitGame", "");

            }catch (Exception e){
                Log.e(XGLogger.Tag, "XGSDKWrapper exit e.getMessage(): " + e.getMessage());
            }
        }
    }

    private void _showExitGameDialog() {
        runOnUiThread("_showExitGameDialog", new Runnable() {

            @Override
            public void run() {
                Log.d(XGLogger.Tag, "showExitGameDialog");
                MLGameUser.getInstance().exit();
            }
        });
    }

    /// 显示服务条款对话框
    @Override
    public void showServiceDialog() {
        // The terms dialog reports the user's choice as {"code":0,"isAgree":true or false} through
        // showServiceDialogCallback; the dialog's result string is not forwarded.
        runOnUiThread("showServiceDialog", new Runnable() {

            @Override
            public void run() {
                ServiceDialogUtil.showServiceDialog(getActivity(), new ICallBack() {

                    // result 此参数目前未使用
                    // isAgree 是否同意协议
                    @Override
                    public void onFinish(String result, boolean isAgree) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("code", 0);
                            jsonObject.put("isAgree", isAgree);
                            showServiceDialogCallback(jsonObject.toString());

                        } catch (JSONException e) {
                            Log.d(XGLogger.Tag, "XGSDKWrapper showServiceDialog:"+e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * The script method called is onShowServiceDialogCallback, not showServiceDialogCallback,
     * unlike the SDK callbacks above, whose names match.
     */
    @Override
    public void showServiceDialogCallback(final String args) {
        try {
            runOnGLThread("showServiceDialogCallback", new Runnable() {
                @Override
                public void run() {
                    Log.d(XGLogger.Tag,"XGSDKWrapper showServiceDialogCallback:"+args);
                    org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(String.format("XG.SDKCallback.instance.onShowServiceDialogCallback('%s')", escapeJsString(args)));
                }
            });
        } catch (Error e) {
            Log.e(XGLogger.Tag, e.getMessage());
        }
    }

    /**
     * Reads an integer from the application's manifest meta-data under key. It returns 0 when the
     * activity is gone, when the package is not found, or when the key is absent, since
     * Bundle.getInt defaults to 0.
     */
    public int getChannelId(String key) {
        int channelId = 0;
        XGAppActivity activity = getActivity();
        if (activity == null) {
            Log.e(XGLogger.Tag, "getChannelId: activity is null");
            return channelId;
        }

        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            channelId = appInfo.metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(XGLogger.Tag, "XGSDKWrapper getChannelId:"+e.getMessage());
        }
        Log.d(XGLogger.Tag, "getChannelId: " + channelId);
        return channelId;
    }

    /**
     * Static and single-threaded, so delayed login results run one at a time in scheduling order
     * on a thread that is neither the UI thread nor the GL thread.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Posts to the activity's UI thread; when the activity is gone, the runnable is dropped and
     * txt names the lost call in the error log.
     */
    private void runOnUiThread(String txt, Runnable runnable) {
        XGAppActivity activity = getActivity();
        if (activity == null) {
            Log.e(XGLogger.Tag, txt + ": activity is null");
            return;
        }
        activity.runOnUiThread(runnable);
    }

    /**
     * Works like runOnUiThread but goes through the activity's runOnGLThread, which every
     * JavaScript evaluation in this class uses.
     */
    private void runOnGLThread(String txt, Runnable runnable) {
        XGAppActivity activity = getActivity();
        if (activity == null) {
            Log.e(XGLogger.Tag, txt + ": activity is null");
            return;
        }
        activity.runOnGLThread(runnable);
    }

    public void onResume() {
        Log.d(XGLogger.Tag,"XGSDKWrapper onResume");
        MLGameSDK.getInstance().onResume();
    }

    public void onPause() {
        Log.d(XGLogger.Tag,"XGSDKWrapper onPause");
        MLGameSDK.getInstance().onPause();
    }

    /**
     * Besides the SDK, it also shuts down XGChatMonitor, which sdkSendChatMonitor feeds.
     */
    public void onDestroy() {
        Log.d(XGLogger.Tag,"XGSDKWrapper onDestroy");
        MLGameSDK.getInstance().onDestroy();
        XGChatMonitor.shutdown();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(XGLogger.Tag,"XGSDKWrapper onActivityResult");
        MLGameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        Log.d(XGLogger.Tag,"XGSDKWrapper onNewIntent");
        MLGameSDK.getInstance().onNewIntent(intent);
    }

    public void onRestart() {
        Log.d(XGLogger.Tag,"XGSDKWrapper onRestart");
        MLGameSDK.getInstance().onRestart();
    }

    public void onStop() {
        Log.d(XGLogger.Tag,"XGSDKWrapper onStop");
        MLGameSDK.getInstance().onStop();
    }

    public void onBackPressed() {
        Log.d(XGLogger.Tag,"XGSDKWrapper onBackPressed");
        MLGameSDK.getInstance().onBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d(XGLogger.Tag,"XGSDKWrapper onConfigurationChanged");
        MLGameSDK.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Only logs; the bundle is not passed to the SDK, unlike in onSaveInstanceState.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(XGLogger.Tag,"XGSDKWrapper onRestoreInstanceState");
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.d(XGLogger.Tag,"XGSDKWrapper onSaveInstanceState");
        MLGameSDK.getInstance().onSaveInstanceState(outState);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(XGLogger.Tag,"XGSDKWrapper onRequestPermissionsResult");
        MLGameSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onStart() {
        Log.d(XGLogger.Tag,"XGSDKWrapper onStart");
        MLGameSDK.getInstance().onStart();
    }

    public void onLowMemory() {
        Log.d(XGLogger.Tag,"XGSDKWrapper onLowMemory");
    }

    public void setSavedInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Missing fields default to empty strings, channel 0, and the current epoch time in whole
     * seconds (milliseconds divided by 1000). Invalid JSON and errors from XGChatMonitor are
     * logged and dropped.
     */
    public void sdkSendChatMonitor(String jsonDataStr) {
        Log.d(XGLogger.Tag, "XGSDKWrapper sdkSendChatMonitor: " + jsonDataStr);
        try {
            JSONObject json = new JSONObject(jsonDataStr);
            String gameUserId = json.optString("userId", "");
            String content = json.optString("content", "");
            long timestamp = json.optLong("timestamp", System.currentTimeMillis() / 1000);
            int channelId = json.optInt("channelId", 0);
            XGChatMonitor.sendChatData(gameUserId, content, timestamp, channelId);
        } catch (org.json.JSONException e) {
            Log.e(XGLogger.Tag, "sdkSendChatMonitor JSON error: " + e.getMessage());
        } catch (Exception e) {
            Log.e(XGLogger.Tag, "sdkSendChatMonitor error: " + e.getMessage());
        }
    }

    /**
     * Expects {"tag":...,"value":...}. Empty input or an empty tag returns early. Only the
     * sentryMsg tag has an effect, passing value to BuglyAgent.sendSentryMsg; other tags are only
     * logged.
     */
    @Override
    public void comExtMethod(String jsonDataStr) {
        Log.d(XGLogger.Tag, "通用扩展接口 comExtMethod, args: " + jsonDataStr);
        if(TextUtils.isEmpty(jsonDataStr)){
            Log.d(XGLogger.Tag, "参数为空");
            return;
        }

        try {
            JSONObject json = new JSONObject(jsonDataStr);
            String tag = json.optString("tag", "");
            String value = json.optString("value", "");
            if(TextUtils.isEmpty(tag)){
                return;
            }
            Log.d(XGLogger.Tag, "通用扩展接口 comExtMethod, tag: " + tag + ", value: " + value);
            
            if("sentryMsg".equals(tag)){
                BuglyAgent.sendSentryMsg(value);
                return;
            }
            
        } catch (Exception e){
            Log.e(XGLogger.Tag, "comExtMethod Exception: " + e.getMessage());
        }

    }

    /**
     * Builds {"tag":tag,"value":value} on the caller's thread, then calls
     * XG.GameCallback.instance.onGameCallBack with it on the GL thread, escaped the same way as
     * the SDK callbacks.
     */
    public void sendMsgToCp(final String tag, final String value) {
        Log.d(XGLogger.Tag, "XGSDKWrapper sendMsgToCp tag: " + tag + ", value: " + value);
        try {
            final JSONObject json = new JSONObject();
            json.put("tag", tag);
            json.put("value", value);

            runOnGLThread("onGameCallBack", new Runnable() {
                @Override
                public void run() {
                    Log.d(XGLogger.Tag, "XGSDKWrapper onGameCallBack:" + json);
                    org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString(String.format("XG.GameCallback.instance.onGameCallBack('%s')", escapeJsString(json.toString())));
                }
            });
        } catch (org.json.JSONException e) {
            Log.d(XGLogger.Tag, "XGSDKWrapper showServiceDialog:"+e.getMessage());
        }

    }

}
