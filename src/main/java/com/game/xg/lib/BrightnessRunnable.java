/*
 * Applies one stored brightness value to an activity's window each time run is called. Because it
 * is a Runnable, it can be posted to whichever thread owns the window.
 */
package com.game.xg.lib;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sets the activity window's screenBrightness (0.0 to 1.0; negative means the system's).
 */
public class BrightnessRunnable implements Runnable {
    private final Activity activity;
    private final float brightness;

    public BrightnessRunnable(Activity activity, float brightness) {
        this.activity = activity;
        this.brightness = brightness;
    }

    @Override
    public void run() {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = brightness;
        // Writing the params back is what makes the window take the new value.
        window.setAttributes(params);
    }
}
