/*
 * Singleton that dims the screen after a period of inactivity. _startSleepTask restores the saved
 * game brightness and re-arms a delayed task on the main looper. After sleepTime milliseconds,
 * that task posts a BrightnessRunnable with 0. Brightness is kept as an int on a 0-255 scale and
 * divided by 255 for the window. init must run before any other call, because it creates the
 * handler and stores the activity.
 */
package com.game.xg.lib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.game.xg.lib.core.XGAppActivityBase;

public class XGBrightnessManager {
    private static XGBrightnessManager instance;
    public static XGBrightnessManager getInstance() {
        if (instance == null) {
            instance = new XGBrightnessManager();
        }
        return instance;
    }

    private XGAppActivityBase context;

    Handler handler;
    int gameBrightness;
    /**
     * Delay before dimming; a change takes effect on the next _startSleepTask.
     */
    int sleepTime = 5000;    // 5000ms

    public void init(XGAppActivityBase _context) {
        this.context = _context;
        handler = new Handler(Looper.getMainLooper());
        gameBrightness = getLightness(_context);
    }

    /**
     * Scales the window's brightness fraction to 0-255 with truncation: 0.5 gives 127. The unset
     * override value of -1 gives -255.
     */
    int getLightness(XGAppActivityBase activity){
        Window window = activity.getWindow();   //获取当前窗体对象
        WindowManager.LayoutParams layoutParams = window.getAttributes();   //取得当前窗体布局参数
        float screenBrightness = layoutParams.screenBrightness;   //获取当前亮度
        return (int)(screenBrightness*255.0f);
    }

    /*
        設定螢幕亮度
     */
    void setLight(int lightness) {
        // Stored first so that a later _startSleepTask restores this value; 255 becomes 1.0f.
        this.gameBrightness = lightness;
        context.runOnUiThread(new BrightnessRunnable(context,lightness/255.0f));
    }

    public static void setBrightness(int lightness) {
        XGBrightnessManager.getInstance().setLight(lightness);
    }

    public void _setSleepTime(int millis) {
        sleepTime = millis;
    }

    public static void setSleepTime(int millis) {
        XGBrightnessManager.getInstance()._setSleepTime(millis);
    }

    public static void startSleepTask(){
        XGBrightnessManager.getInstance()._startSleepTask();
    }

    /**
     * Restores the game brightness and restarts the countdown. Each call pushes the drop to zero
     * brightness back by sleepTime.
     */
    public void _startSleepTask(){
        setLight(gameBrightness);
        handler.removeCallbacks(sleepWindowTask);
        handler.postDelayed(sleepWindowTask, sleepTime);
        Log.i("cocos","_startSleepTask sleepTime="+sleepTime);
    }

    void stopSleepTask(){
        handler.removeCallbacks(sleepWindowTask);
    }

    Runnable sleepWindowTask = new Runnable() {
        @Override
        public void run() {
            context.runOnUiThread(new BrightnessRunnable(context, 0f));
        }
    };
}
