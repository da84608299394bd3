package com.veltarex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.veltarex.service.dr._member.LoginResultBean;
import com.veltarex.service.dr._member.UPMember;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.JsonElementBean;
import com.veltarex.service.util.ServiceUtil;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import g.api.app.AbsBaseApplication;

/** Shared by the tests: waiting for replies from the loopback servers, and a saved login. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Robolectric's MediaPlayer knows no sound file: every data source gets a 350 ms sound. */
    public static void allowSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(350, 0));
    }

    /** Runs action, then idles the main looper until the app's HTTP queue has delivered the replies it asked for. */
    public static void idleUntilRepliesDelivered(Runnable action) throws Exception {
        Set<?> current = ReflectionHelpers.getField(ReflectionHelpers.getField(
                AbsBaseApplication.instance.getHttpClient(), "queue"), "mCurrentRequests");
        Set<Object> before;
        Set<Object> replies;
        synchronized (current) {
            before = new HashSet<>(current);
        }
        action.run();
        synchronized (current) {
            replies = new HashSet<>(current);
        }
        replies.removeAll(before);
        idleUntil(() -> {
            synchronized (current) {
                return Collections.disjoint(current, replies);
            }
        });
    }

    /** Idles the main looper until done holds, for at most 10 s. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no reply in time", done.call());
    }

    /** Logs a seed account in (password 123456) against the running ApiServer and saves the result. */
    public static LoginResultBean login(final Context context, String uname) throws Exception {
        final LoginResultBean[] saved = new LoginResultBean[1];
        UPMember.getInstance().login(uname, "123456", null, null, null, "", new GsonCallBack<JsonElementBean>(context) {
            @Override
            protected void onDoSuccess(JsonElementBean data) {
                saved[0] = new Gson().fromJson(data.result, LoginResultBean.class);
                ServiceUtil.saveLoginResult(context, saved[0]);
            }
        });
        idleUntil(() -> saved[0] != null);
        return saved[0];
    }
}
