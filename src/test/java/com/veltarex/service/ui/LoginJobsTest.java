package com.veltarex.service.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.veltarex.TestSupport;
import com.veltarex.artemis04.App;
import com.veltarex.artemis04.R;
import com.veltarex.service.dr._html5.BroadcastReceiverTools;
import com.veltarex.service.dr._member.LoginResultBean;
import com.veltarex.service.ui.views.XEditText;
import com.veltarex.service.util.ServiceUtil;
import com.veltarex.stub.server.ApiServer;

import g.api.tools.cache.CacheManager;
import g.api.tools.gevent.GEvent;
import g.api.tools.gevent.GSubscriber;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private ApiServer api;
    private Application app;
    private final List<String> outcome = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.allowSounds();
        api = ApiServer.start(ApiServer.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** Opens the login screen as the app does, with an event whose outcome lands in outcome. */
    private Activity openLogin() {
        new GSubscriber("login") {
            @Override
            public void onSucc(GEvent event) {
                outcome.add("SUCC " + event);
            }

            @Override
            public void onFail(GEvent event) {
                outcome.add("FAIL");
            }
        };
        ServiceUtil.openLoginWithEvent(app, new GEvent("login"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        EditText edit = ((XEditText) activity.findViewById(id)).getEditText();
        edit.setText(text);
    }

    private boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void passwordLoginSavesAndAnswers() throws Exception {
        final Activity activity = openLogin();
        assertFalse(activity.findViewById(R.id.bt_login).isEnabled());
        type(activity, R.id.xet_username, "zhangsan");
        assertFalse(activity.findViewById(R.id.bt_login).isEnabled());
        type(activity, R.id.xet_password, "123456");
        assertTrue(activity.findViewById(R.id.bt_login).isEnabled());

        activity.findViewById(R.id.bt_login).performClick();
        TestSupport.idleUntil(activity::isFinishing);

        LoginResultBean login = ServiceUtil.getLoginResult(app);
        assertEquals("u1001", login.uid);
        assertEquals("zhangsan", login.uname);
        CacheManager cm = CacheManager.getInstance(app);
        assertEquals("zhangsan", cm.getAsString("USER_LOGIN_NAME"));
        String json = cm.getAsString("user_login_json_string");
        assertTrue(json.contains(login.utoken));
        assertTrue(sent(BroadcastReceiverTools.INTENT_LOGIN) && sent(BroadcastReceiverTools.INTENT_NOTICE_RN_LOGIN));
        assertTrue(App.isLoggedIn());
        assertTrue(outcome.get(0), outcome.get(0).startsWith("SUCC") && outcome.get(0).contains(login.utoken));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(json, shadowOf(activity).getResultIntent().getStringExtra("webview_js_login_string"));
    }
}
