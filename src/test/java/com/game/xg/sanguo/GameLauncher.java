/*
 * Runs the app under Robolectric as a device would start it, then makes the script side's first
 * calls (device info, SDK init and login) so that their results show in the log. It asserts
 * nothing.
 */
package com.game.xg.sanguo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.game.xg.lib.XGAndroidHelper;
import com.game.xg.lib.XGSDKHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not part of the test run): Robolectric, the host here, creates GameApplication from
 * the manifest and launches XGAppActivity; then the script side's first calls run, and the log
 * shows what reached the engine stand-in. Run:
 * mvn -B -ntp test -Dtest=GameLauncher -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void launch() {
        // A device's package manager knows the app's icon; Robolectric's is told it here.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(app.getApplicationInfo().icon));
        Robolectric.buildActivity(XGAppActivity.class).setup();
        XGAndroidHelper.getDeviceInfo();
        XGSDKHelper.sdkInit("{}");
        XGSDKHelper.sdkLogin("{}");
        // Runs the callbacks these calls posted, so their script calls reach the log before the
        // test ends.
        SdkBridgeTest.idle();
    }
}
