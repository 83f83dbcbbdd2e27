package com.game.xg.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mlgame.MLGameSDK;

import io.sentry.Sentry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: the app and its activity start as the manifest joins them. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void appStartSetsUpCrashReporting() {
        assertSame(RuntimeEnvironment.getApplication(), GameApplication.getContext());
        assertTrue(Sentry.isEnabled());
        assertEquals("xg-test", Sentry.getCurrentScopes().getOptions().getRelease());
    }

    @Test
    public void activityStartInitialisesHelpersAndSdk() {
        XGAppActivity activity = Robolectric.buildActivity(XGAppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity, XGSDKWrapper.shared().getActivity());
        assertSame(activity, MLGameSDK.getInstance().getContext());
    }
}
