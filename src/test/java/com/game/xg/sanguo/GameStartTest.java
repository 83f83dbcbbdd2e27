package com.game.xg.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.game.xg.lib.update.utils.AppUtils;
import com.mlgame.MLGameSDK;
import com.tencent.bugly.crashreport.CrashReport;

import io.sentry.Sentry;
import io.sentry.SentryOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app and its activity start as the manifest joins them. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /**
     * GameApplication.getContext returns the Robolectric application. Bugly's app ID reads
     * "undefined". Sentry is enabled, with its DSN, release and environment taken from the app's
     * values.
     */
    @Test
    public void appStartSetsUpBuglyAndSentryFromItsStrings() {
        assertSame(RuntimeEnvironment.getApplication(), GameApplication.getContext());
        assertEquals("undefined", CrashReport.getAppID());
        assertTrue(Sentry.isEnabled());
        SentryOptions options = Sentry.getCurrentScopes().getOptions();
        assertEquals("https://SENTRY_PUBLIC_KEY@sentry.example/4", options.getDsn());
        assertEquals("1.0.0", options.getRelease());
        assertEquals("mlgame", options.getEnvironment());
    }

    @Test
    public void activityStartJoinsHelpersAndChannelSdk() {
        XGAppActivity activity = Robolectric.buildActivity(XGAppActivity.class).setup().get();
        SdkBridgeTest.idle();
        assertSame(activity, XGSDKWrapper.shared().getActivity());
        assertSame(activity, AppUtils.getAppActivity());
        assertSame(activity, MLGameSDK.getInstance().getContext());
        assertNotNull(MLGameSDK.getInstance().getListener());
    }
}
