/*
 * Boots the local API server and the chat hub, lets Robolectric create the application, and builds
 * the launcher activity through its full lifecycle. It then drains the main looper so posted work
 * runs, walks the visible view tree, and prints the text of every TextView it finds. The servers
 * are stopped only after printing, so requests made while the screen was set up could still reach
 * them.
 */
package com.veltarex.artemis04;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltarex.artemis04.ui._home.MyReactActivity;
import com.veltarex.stub.chat.ChatHub;
import com.veltarex.stub.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app (README: mvn -q test -Dtest=Start): the stand-in servers on 127.0.0.1, then App and its launcher
 * MyReactActivity under Robolectric, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer api = ApiServer.start(ApiServer.DEFAULT_PORT);
        // The hub is given the API server, so it is started after it and stopped before it.
        ChatHub hub = ChatHub.start(ChatHub.DEFAULT_PORT, api);
        System.out.println("App: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity activity = Robolectric.buildActivity(MyReactActivity.class).setup().get();
        // Runs everything queued on the main looper, such as posted callbacks, so the printed tree
        // reflects their effects.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView(), "  ");
        hub.stop();
        api.stop();
    }

    private static void print(View view, String indent) {
        // An invisible view hides its whole subtree, so returning here also skips all of its
        // descendants.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Continuation lines of multi-line text get the same indent as the first line.
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", "\n" + indent));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent is passed on unchanged, so the output is flat rather than nested by
                // depth.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
