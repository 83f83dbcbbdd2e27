// Stand-in for the MLGame channel SDK's listener, with the callbacks that XGSDKWrapper implements.
package com.mlgame.sdk;

import android.graphics.Bitmap;

import com.mlgame.sdk.verify.MLGameToken;

import java.util.Map;

public interface MLGameListener {
    void onInitResult(MLInitResult result);

    void onLogout();

    void onResult(int code, String msg);

    void onAuthResult(MLGameToken token);

    void onPayResult(MLPayResult result);

    void onSwitchAccount(Map map);

    void onSwitchAccount();

    Bitmap onBitmap();

    void onScreenCapturer(IScreenCapturerCallBack callBack);

    void onCustomData(String customData);

    void onLoginResult(Map map);
}
