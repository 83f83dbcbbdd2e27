// Stand-in for the MLGame channel SDK's user module. No sign-in service is here: login reports a
// failed token to the listener. isSupport answers from the set of methods this stand-in offers.
package com.mlgame;

import android.util.Log;

import com.mlgame.sdk.MLUserExtraData;
import com.mlgame.sdk.verify.MLGameToken;

import java.util.HashSet;
import java.util.Set;

public class MLGameUser {
    private static final MLGameUser instance = new MLGameUser();
    public final Set<String> supported = new HashSet<>(Set.of("submitExtraData"));

    public static MLGameUser getInstance() {
        return instance;
    }

    public boolean isSupport(String method) {
        return supported.contains(method);
    }

    public void login() {
        MLGameSDK.getInstance().getListener().onAuthResult(new MLGameToken(false, null, null));
    }

    public void logout() {
        MLGameSDK.getInstance().getListener().onLogout();
    }

    public void submitExtraData(MLUserExtraData data) {
        Log.d("MLGameUser", "submitExtraData: " + data);
    }

    public void showAccountCenter() {
        Log.d("MLGameUser", "showAccountCenter");
    }

    public void exit() {
        Log.d("MLGameUser", "exit");
    }
}
