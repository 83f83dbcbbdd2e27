// Stand-in for the MLGame channel SDK: it keeps the listener and the activity that the game hands
// it; the lifecycle hooks have no SDK behind them and do nothing.
package com.mlgame;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mlgame.sdk.MLGameListener;

public class MLGameSDK {
    private static final MLGameSDK instance = new MLGameSDK();
    private MLGameListener listener;
    private Activity context;

    public static MLGameSDK getInstance() {
        return instance;
    }

    public void setSDKListener(MLGameListener listener) {
        this.listener = listener;
    }

    public MLGameListener getListener() {
        return listener;
    }

    public void init(Activity activity) {
        this.context = activity;
    }

    public Activity getContext() {
        return context;
    }

    public void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void onCreate() {}
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onRestart() {}
    public void onDestroy() {}
    public void onBackPressed() {}
    public void onNewIntent(Intent intent) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onConfigurationChanged(Configuration newConfig) {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
