// Stand-in for the MLGame channel SDK's dialog callback.
package com.mlgame.sdk.callback;

public interface ICallBack {
    void onFinish(String result, boolean isAgree);
}
