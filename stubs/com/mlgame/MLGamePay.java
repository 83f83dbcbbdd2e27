// Stand-in for the MLGame channel SDK's billing module: no billing service is here, so every
// payment answers unpaid (code 11) after logging its params.
package com.mlgame;

import android.app.Activity;
import android.util.Log;

import com.mlgame.sdk.MLPayParams;

public class MLGamePay {
    private static final MLGamePay instance = new MLGamePay();

    public static MLGamePay getInstance() {
        return instance;
    }

    public void pay(Activity activity, MLPayParams params) {
        Log.d("MLGamePay", "pay: " + params);
        MLGameSDK.getInstance().getListener().onResult(11, "unpaid: no billing service");
    }
}
