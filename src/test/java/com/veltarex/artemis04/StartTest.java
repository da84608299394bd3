/*
 * Checks that Robolectric installs App and that the launcher activity exposes the
 * ReactNativeManager module and is registered under MAIN_PAGE. It then checks that a login
 * broadcast ends up as a UserLogin call in the React context's record of JS calls.
 */
package com.veltarex.artemis04;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veltarex.ReactNativeManager;
import com.veltarex.artemis04.ui._home.MyReactActivity;
import com.veltarex.service.dr._html5.BroadcastReceiverTools;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherHostsMainPageAndLoginReachesJs() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        MyReactActivity activity = Robolectric.buildActivity(MyReactActivity.class).setup().get();
        assertNotNull(activity.getReactContext().getNativeModule(ReactNativeManager.class));
        // assertSame rather than assertEquals: the map must hold this very activity instance.
        assertSame(activity, ReactNativeManager.map.get(MyReactActivity.MAIN_PAGE));

        BroadcastReceiverTools.sendNoticeRNLoginBroadcastReceiver(activity, "{\"status\":1}");
        // The broadcast is delivered through the main looper, so the looper must be idled before
        // the JS calls are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object[]> calls = activity.getReactContext().getJSCalls();
        // Only the most recent call is checked, so calls made during setup don't affect the
        // result.
        assertArrayEquals(new Object[]{"UserLogin", "{\"status\":1}"}, calls.get(calls.size() - 1));
    }
}
