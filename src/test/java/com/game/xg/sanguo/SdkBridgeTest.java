package com.game.xg.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.game.xg.lib.XGSDKHelper;
import com.mlgame.MLGameSDK;
import com.mlgame.MLGameUser;
import com.mlgame.sdk.verify.MLGameToken;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** XGSDKHelper through XGSDKWrapper to the channel SDK and back to the script side. */
@RunWith(RobolectricTestRunner.class)
public class SdkBridgeTest {
    private XGAppActivity activity;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(XGAppActivity.class).setup().get();
        idle();
        // Cleared after the activity starts, so each test sees only its own traffic.
        ShadowLog.clear();
    }

    /**
     * MLGameUser is a single instance whose supported set the tests change. This puts back its
     * default, where only submitExtraData is supported.
     */
    @After
    public void resetSupport() {
        MLGameUser.getInstance().supported.remove("showAccountCenter");
        MLGameUser.getInstance().supported.remove("exit");
        MLGameUser.getInstance().supported.add("submitExtraData");
    }

    /**
     * Runs the tasks on the main looper that are due by the looper's clock; tasks delayed past
     * that time stay queued.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scripts that reached the engine stand-in, in order. */
    public static List<String> scripts() {
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    /**
     * Idles first, so work posted by the call under test has logged before the read. It returns
     * only the messages, in the order they were logged.
     */
    public static List<String> logs(String tag) {
        idle();
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void sdkInitReportsTheManifestChannel() {
        XGSDKHelper.sdkInit("{}");
        assertEquals(List.of("XG.SDKCallback.instance.sdkInitCallback('{\"code\":0,\"channelId\":710111001}')"), scripts());
    }

    @Test
    public void sdkLoginIsRefusedByTheStandIn() {
        XGSDKHelper.sdkLogin("{}");
        assertEquals(List.of("XG.SDKCallback.instance.sdkLoginCallback('{\"code\":-1}')"), scripts());
    }

    /**
     * Tokens go through the listener. The first token, with an empty user ID, yields no script
     * call, and the second is reported after a delay. Encoding for JSON turns the backslash in u\1
     * into two backslashes, and quoting for the script doubles them again to four. The quote in
     * t'1 becomes \'.
     */
    @Test
    public void goodTokenReachesScriptOneSecondLaterEscaped() throws Exception {
        MLGameSDK.getInstance().getListener().onAuthResult(new MLGameToken(true, "", "no-user"));
        MLGameSDK.getInstance().getListener().onAuthResult(new MLGameToken(true, "u\\1", "t'1"));
        // Nothing is reported at once, even though scripts() idles first.
        assertTrue(scripts().isEmpty());
        // A real-time wait, not an advance of the looper clock. scripts() then idles, so the
        // delayed report is logged.
        Thread.sleep(1500);
        assertEquals(List.of("XG.SDKCallback.instance.sdkLoginCallback('{\"code\":0,\"token\":\"t\\'1\",\"userId\":\"u\\\\\\\\1\"}')"), scripts());
    }

    @Test
    public void sdkPayBuildsParamsAndTheStandInAnswersUnpaid() {
        XGSDKHelper.sdkPay("{\"type\":\"pay\",\"data\":{\"productId\":\"p6\",\"positionId\":\"pos6\",\"amount\":\"600\",\"count\":2,"
                + "\"ratio\":10,\"payType\":\"wx\",\"orderId\":\"A1\",\"roleData\":{\"roleId\":\"r1\",\"coinNumber\":\"lots\",\"roleLevel\":\" 12 \"}}}");
        List<String> pay = logs("MLGamePay");
        assertEquals(1, pay.size());
        assertTrue(pay.get(0), pay.get(0).contains("productId=p6,"));
        assertTrue(pay.get(0), pay.get(0).contains("price=600, ratio=10, currency=CNY, buyNum=2, coinNum=0,"));
        assertTrue(pay.get(0), pay.get(0).contains("roleId=r1, roleName=, roleLevel=12, vip=0, extension=wx_6_A1}"));
        assertTrue(logs("MLGameSDK ").contains("onResult:unpaid: no billing service"));
    }

    @Test
    public void sdkPayTakesPositionIdOnItsChannel() throws Exception {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putInt("sdk_channel_id", 710111002);
        XGSDKHelper.sdkPay("{\"productId\":\"p6\",\"positionId\":\"pos6\",\"amount\":600}");
        List<String> pay = logs("MLGamePay");
        assertTrue(pay.get(0), pay.get(0).contains("productId=pos6,") && pay.get(0).contains("roleLevel=1,"));
    }

    /**
     * An amount of 0, a negative amount and unparsable JSON all stop before MLGamePay, so nothing
     * is logged under its tag.
     */
    @Test
    public void sdkPayStopsBeforeTheSdkOnBadInput() {
        XGSDKHelper.sdkPay("{\"productId\":\"p6\",\"amount\":0}");
        XGSDKHelper.sdkPay("{\"productId\":\"p6\",\"amount\":\"-5\"}");
        XGSDKHelper.sdkPay("not json");
        assertTrue(logs("MLGamePay").isEmpty());
    }

    @Test
    public void logoutAndAccountSwitchTellTheScriptSide() {
        XGSDKHelper.sdkLogout("{}");
        MLGameSDK.getInstance().getListener().onSwitchAccount();
        MLGameSDK.getInstance().getListener().onSwitchAccount(new HashMap<>());
        String logout = "XG.SDKCallback.instance.sdkLogoutCallback('{\"code\":0}')";
        assertEquals(List.of(logout, logout, logout), scripts());
    }

    /**
     * Role fields map to SDK names: roleCreatetime to roleCTime, coinNumber to balance, rolePower
     * to powerNum and roleProfession to roleType. An absent partyName or recharge is sent as -1.
     * The type upGrade becomes upgrade, and an empty type becomes enterGame.
     */
    @Test
    public void sdkSubmitInfoMapsRoleDataToSdkKeys() {
        XGSDKHelper.sdkSubmitInfo("{\"type\":\"upGrade\",\"data\":{\"roleId\":\"r1\",\"roleCreatetime\":\"1700\",\"coinNumber\":\"50\",\"rolePower\":\"900\",\"roleProfession\":\"mage\"}}");
        XGSDKHelper.sdkSubmitInfo("{\"type\":\"\",\"roleId\":\"r2\"}");
        List<String> submitted = logs("MLGameUser");
        assertEquals(2, submitted.size());
        assertTrue(submitted.get(0), submitted.get(0).contains("eventName=upgrade, roleId=r1,"));
        assertTrue(submitted.get(0), submitted.get(0).contains("roleCTime=1700, balance=50, partyName=-1, recharge=-1, powerNum=900, roleType=mage"));
        assertTrue(submitted.get(1), submitted.get(1).contains("eventName=enterGame, roleId=r2,"));

        MLGameUser.getInstance().supported.remove("submitExtraData");
        // Cleared so that the check below sees only the call made while submitExtraData is
        // unsupported.
        ShadowLog.clear();
        XGSDKHelper.sdkSubmitInfo("{\"type\":\"enterGame\",\"roleId\":\"r1\"}");
        assertTrue(logs("MLGameUser").isEmpty());
    }

    @Test
    public void accountCenterOpensOnlyWhenSupported() {
        assertEquals(false, XGSDKHelper.isSupportAccountCenter());
        XGSDKHelper.showAccountCenter();
        assertTrue(logs("MLGameUser").isEmpty());
        MLGameUser.getInstance().supported.add("showAccountCenter");
        assertEquals(true, XGSDKHelper.isSupportAccountCenter());
        XGSDKHelper.showAccountCenter();
        assertEquals(List.of("showAccountCenter"), logs("MLGameUser"));
    }

    @Test
    public void backKeyAsksTheScriptSideToExitWithoutSdkDialog() {
        // onKeyDown consumes back. With exit unsupported, it sends exitGame with an empty value to
        // the script side.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of("XG.GameCallback.instance.onGameCallBack('{\"tag\":\"exitGame\",\"value\":\"\"}')"), scripts());
    }

    @Test
    public void exitDialogComesFromTheSdkWhenSupported() {
        // With exit supported, the SDK's exit runs and the script side hears nothing.
        MLGameUser.getInstance().supported.add("exit");
        assertTrue(XGSDKHelper.isSupportExitDialog());
        XGSDKHelper.showExitGameDialog();
        assertEquals(List.of("exit"), logs("MLGameUser"));
        assertTrue(scripts().isEmpty());
    }

    /**
     * The positive button reports isAgree true and the negative button false, both with code 0.
     */
    @Test
    public void serviceDialogReportsTheChoice() {
        XGSDKHelper.showServiceDialog();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        XGSDKHelper.showServiceDialog();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of("XG.SDKCallback.instance.onShowServiceDialogCallback('{\"code\":0,\"isAgree\":true}')",
                "XG.SDKCallback.instance.onShowServiceDialogCallback('{\"code\":0,\"isAgree\":false}')"), scripts());
    }
}
