/*
 * Robolectric tests of the login flows (password login, refusals, role choice, image codes,
 * third-party accounts, auto login, token refresh and expiry) against a local API server whose
 * request log the tests count. Screens are built from the intents the app starts. Outcomes from
 * GEvent subscribers and GsonCallBacks are appended as short strings to outcome, so that order and
 * content can be asserted. The server is started fresh for each test; restarting it in the middle
 * of a test leaves the app holding a token the new server does not know. Counting logged lines
 * such as "member/login/refresh -> 1" shows how many requests of each kind were made and what
 * status each returned.
 */
package com.veltarex.service.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.veltarex.TestSupport;
import com.veltarex.artemis04.App;
import com.veltarex.artemis04.R;
import com.veltarex.loading.LoadingDialogFragment;
import com.veltarex.sdl.fragment.ListDialogFragment;
import com.veltarex.sdl.fragment.VerificationCodeDialogFragment;
import com.veltarex.service.dr._html5.BroadcastReceiverTools;
import com.veltarex.service.dr._member.HomeInfoBean;
import com.veltarex.service.dr._member.LoginResultBean;
import com.veltarex.service.dr._member.UPMember;
import com.veltarex.service.dr._random.UPRandom;
import com.veltarex.service.ui.views.XEditText;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.JsonElementBean;
import com.veltarex.service.util.ServiceUtil;
import com.veltarex.ssdk.tpl.ThirdPartyLoginBean;
import com.veltarex.ssdk.tpl.ThirdPartyLoginHelper;
import com.veltarex.stub.server.ApiServer;

import g.api.tools.cache.CacheManager;
import g.api.views.tint.BarTint;
import g.api.tools.gevent.GEvent;
import g.api.tools.gevent.GSubscriber;
import g.api.tools.ghttp.JsonWrappers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private ApiServer api;
    private Application app;
    /**
     * Entries appear in arrival order: "WAIT", "SUCC <event>", "FAIL", "home <jobname>" or
     * "failure <message>".
     */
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

    /** A GEvent whose SUCC/FAIL/WAIT land in outcome. */
    private GEvent event(String tag) {
        // The subscriber is not kept. It shares its tag with the GEvent returned below, and that
        // shared tag is what the tests rely on to have this event's outcome recorded here.
        new GSubscriber(tag) {
            @Override
            protected void onWait(GEvent event) {
                outcome.add("WAIT");
            }

            @Override
            public void onSucc(GEvent event) {
                // Appends the event's string form, which a successful login is expected to contain
                // the token in.
                outcome.add("SUCC " + event);
            }

            @Override
            public void onFail(GEvent event) {
                outcome.add("FAIL");
            }
        };
        return new GEvent(tag);
    }

    /** Builds the activity the app started last (a login screen, a fragment shell...). */
    private ActivityController<? extends Activity> startedScreen(Class<? extends Activity> expected) {
        // getNextStartedActivity consumes the intent, so each call checks the next activity the
        // app started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    private ActivityController<? extends Activity> openLogin() {
        ServiceUtil.openLoginWithEvent(app, event("login"));
        return startedScreen(LoginActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((XEditText) activity.findViewById(id)).getEditText().setText(text);
    }

    private static void login(final Activity activity, String uname, String pwd) throws Exception {
        type(activity, R.id.xet_username, uname);
        type(activity, R.id.xet_password, pwd);
        activity.findViewById(R.id.bt_login).performClick();
    }

    /**
     * True if any broadcast with this action was sent since the test started.
     */
    private boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static String loginString(Activity activity) {
        // The result code is RESULT_OK even for a cancelled login, where the string is empty.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("webview_js_login_string");
    }

    /**
     * Counts log lines by prefix. For example, each refused password adds one "member/login -> 0".
     */
    private int logged(String line) {
        int n = 0;
        for (String l : api.log()) {
            n += l.startsWith(line) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void passwordLoginSavesAndAnswers() throws Exception {
        final Activity activity = openLogin().get();
        int[] title = new int[2];
        // getLocationInWindow fills [x, y], so title[1] is the title's top. The bar tint view must
        // end at or above it.
        activity.findViewById(R.id.tv_top_title).getLocationInWindow(title);
        assertTrue(activity.getWindow().getDecorView().findViewWithTag(BarTint.class).getBottom() <= title[1]);
        View button = activity.findViewById(R.id.bt_login);
        // The login button stays disabled until both the user name and the password are filled in.
        assertFalse(button.isEnabled());
        type(activity, R.id.xet_username, "zhangsan");
        assertFalse(button.isEnabled());
        type(activity, R.id.xet_password, "123456");
        assertTrue(button.isEnabled());

        button.performClick();
        // A successful login finishes the screen. Everything below is checked once it is
        // finishing.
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
        // The result returned to the caller is the same JSON string that was cached.
        assertEquals(json, loginString(activity));
    }

    @Test
    public void refusedLoginsAnswerByStatus() throws Exception {
        final Activity activity = openLogin().get();
        login(activity, "zhangsan", "654321");
        TestSupport.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the button is disabled briefly. One second of looper time re-enables it.
        assertFalse(activity.findViewById(R.id.bt_login).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.findViewById(R.id.bt_login).isEnabled());

        login(activity, "lisi", "123456");
        TestSupport.idleUntil(() -> "账号已锁定，暂不能登录".equals(ShadowToast.getTextOfLatestToast()));

        login(activity, "wangwu", "123456");
        // This account has to set a new password first, so a password screen starts instead of a
        // toast.
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        final Activity set = startedScreen(g.api.app.FragmentShellActivity.class).get();
        type(set, R.id.xet_password, "abcdef");
        type(set, R.id.xet_password_again, "abcdef");
        set.findViewById(R.id.bt_next).performClick();
        TestSupport.idleUntil(set::isFinishing);
        // The new password is then accepted on the original login screen.
        login(activity, "wangwu", "abcdef");
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals("u1003", ServiceUtil.getLoginResult(app).uid);
    }

    @Test
    public void severalRolesAskWhichOne() throws Exception {
        final FragmentActivity activity = (FragmentActivity) openLogin().get();
        login(activity, "zhaoliu", "123456");
        TestSupport.idleUntil(() -> activity.getSupportFragmentManager()
                .findFragmentByTag(ListDialogFragment.class.getName()) != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ListDialogFragment.class.getName())).getDialog();
        // The two role names are offered in server order, and choosing the first gives the worker
        // role in the returned login string.
        assertEquals("工人", dialog.getListView().getAdapter().getItem(0));
        assertEquals("业务人员", dialog.getListView().getAdapter().getItem(1));

        dialog.getListView().performItemClick(null, 0, 0);
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals("u1004", ServiceUtil.getLoginResult(app).uid);
        assertTrue(loginString(activity).contains("\"urole\":\"worker\""));
    }

    @Test
    public void closeOrBackAnswersNoLogin() throws Exception {
        ActivityController<? extends Activity> close = openLogin();
        close.get().findViewById(R.id.iv_top_close).performClick();
        assertTrue(close.get().isFinishing());
        // The activity is taken through pause, stop and destroy before its result and the outcome
        // are read.
        close.pause().stop().destroy();
        assertEquals("", loginString(close.get()));

        ActivityController<? extends Activity> back = openLogin();
        back.get().onBackPressed();
        assertTrue(back.get().isFinishing());
        back.pause().stop().destroy();
        assertEquals("", loginString(back.get()));
        // Closing and going back each report FAIL once, and nobody is left logged in.
        assertEquals("[FAIL, FAIL]", outcome.toString());
        assertFalse(ServiceUtil.isLoggedIn(app));
    }

    @Test
    public void imageCodeTapShowsNewCode() throws Exception {
        final Activity activity = openLogin().get();
        final ImageView image = activity.findViewById(R.id.iv_code);
        final EditText code = activity.findViewById(R.id.et_code);
        image.performClick();
        // Tapping the image requests a new code. The field's hint changes and the image is set
        // once it arrives.
        TestSupport.idleUntil(() -> "请输入图中的4位数字".contentEquals(code.getHint()) && image.getDrawable() != null);
        assertEquals(1, logged("image code "));
    }

    @Test
    public void imageCodeAskedAfterThreeWrongPasswords() throws Exception {
        final FragmentActivity activity = (FragmentActivity) openLogin().get();
        for (int i = 1; i <= 3; i++) {
            login(activity, "zhangsan", "000000");
            final int n = i;
            // The loop index is copied to a final for the lambda. Each refusal is awaited before
            // the next click, so the counts cannot overlap.
            TestSupport.idleUntil(() -> logged("member/login -> 0") == n);
        }
        login(activity, "zhangsan", "123456");
        // After three refusals, even the correct password first asks for an image code.
        TestSupport.idleUntil(() -> logged("image code ") == 1);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(VerificationCodeDialogFragment.class.getName());
        String line = api.log().stream().filter(l -> l.startsWith("image code ")).findFirst().get();
        EditText codeEdit = firstEdit(dialog.getDialog().getWindow().getDecorView());
        TestSupport.idleUntil(() -> codeEdit.getHint() != null);
        // The server logs the code at the end of its line, so the last four characters are typed
        // into the dialog.
        codeEdit.setText(line.substring(line.length() - 4));
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals("u1001", ServiceUtil.getLoginResult(app).uid);
    }

    private static EditText firstEdit(View view) {
        // Depth-first search in child order. Returns the first EditText found, or null if there is
        // none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText edit = firstEdit(((ViewGroup) view).getChildAt(i));
            if (edit != null) {
                return edit;
            }
        }
        return null;
    }

    @Test
    public void thirdPartyLoginKnownUnknownAndCancel() throws Exception {
        final FragmentActivity activity = (FragmentActivity) openLogin().get();
        // An empty stored value for this platform makes the button do nothing, so no loading
        // dialog appears.
        app.getSharedPreferences(ThirdPartyLoginHelper.PREFS, Context.MODE_PRIVATE).edit().putString("sina", "").commit();
        activity.findViewById(R.id.ll_sina).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(LoadingDialogFragment.class.getName()));

        activity.findViewById(R.id.ll_qq).performClick();
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // An unregistered third-party account opens registration for a result, with the
        // third-party data in fragargs.
        Intent register = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Register0Fragment.class.getName(), register.getStringExtra("fragname"));
        Bundle args = register.getBundleExtra("fragargs");
        assertTrue(args.getBoolean("IS_FOR_THIRD_PART_LOGIN"));
        assertEquals("qq-user", ((ThirdPartyLoginBean) args.getSerializable("tplinfo")).userId);

        LoginResultBean registered = TestSupport.login(app, "zhangsan");
        Intent result = new Intent().putExtra("USER_LOGIN_DATA", registered)
                .putExtra("THIRD_PLATFORM_NAME", "QQ").putExtra("user_login_json_string", "{\"status\":\"1\"}");
        // A registration result returned to the login screen finishes it with the given platform
        // name and JSON string.
        shadowOf(activity).receiveResult(register, Activity.RESULT_OK, result);
        assertTrue(activity.isFinishing());
        assertEquals("QQ", ServiceUtil.getLoginResult(app).thirdPlatformName);
        assertEquals("{\"status\":\"1\"}", loginString(activity));

        final Activity wechat = openLogin().get();
        // A known third-party account logs straight in and finishes the screen.
        wechat.findViewById(R.id.ll_wechat).performClick();
        TestSupport.idleUntil(wechat::isFinishing);
        assertEquals("u1005", ServiceUtil.getLoginResult(app).uid);
        assertEquals("微信", ServiceUtil.getLoginResult(app).thirdPlatformName);
        assertTrue(loginString(wechat).contains(ServiceUtil.getLoginResult(app).utoken));
    }

    /** Ages the saved login past its timelife on the app's side. */
    private void expireSavedLogin() {
        LoginResultBean login = ServiceUtil.getLoginResult(app);
        // Moves the login time back by a full timelife. For example, a timelife of 60 moves it
        // back by 60,000. The object is then written back, so the app reads the aged login.
        login.timelogin -= 1000L * login.timelife;
        CacheManager.getInstance(app).put(ServiceUtil.CACHE_LOGIN_DATA, login);
    }

    /** Asks member/homeinfo (sent after the login is sure); the outcome lands in outcome. */
    private void homeInfo(Context context) {
        UPMember.getInstance().homeinfo(new JsonWrappers.SafeJsonObject(), new GsonCallBack<HomeInfoBean>(context) {
            @Override
            protected void onDoSuccess(HomeInfoBean data) {
                outcome.add("home " + data.result.jobname);
            }

            @Override
            public void onFailure(String strMsg) {
                // super is called so the base callback's own failure handling, such as starting
                // screens, still happens.
                super.onFailure(strMsg);
                outcome.add("failure " + strMsg);
            }
        });
    }

    @Test
    public void autoLoginByLoginState() throws Exception {
        // With no saved login, tryAutoLogin returns false and opens the login screen, which
        // carries the event in its fragargs.
        assertFalse(ServiceUtil.tryAutoLogin(app, event("none")));
        Activity login = startedScreen(LoginActivity.class).get();
        assertNotNull(login.getIntent().getBundleExtra("fragargs").getSerializable("EVENT"));

        String first = TestSupport.login(app, "zhangsan").utoken;
        assertTrue(ServiceUtil.tryAutoLogin(app, event("auto")));
        // A still-valid saved login succeeds immediately. remove empties the list for the next
        // step.
        assertTrue(outcome.remove(0).startsWith("SUCC"));

        expireSavedLogin();
        // An expired saved login returns false, reports WAIT first, and later SUCC with a new
        // token.
        assertFalse(ServiceUtil.tryAutoLogin(app, event("auto")));
        TestSupport.idleUntil(() -> outcome.size() == 3);
        assertEquals("WAIT", outcome.get(0));
        assertTrue(outcome.get(2).startsWith("SUCC"));
        assertFalse(first.equals(ServiceUtil.getLoginResult(app).utoken));

        outcome.clear();
        expireSavedLogin();
        // A restarted server no longer knows the token, so the refresh attempt ends in FAIL.
        api.stop();
        api = ApiServer.start(ApiServer.DEFAULT_PORT);
        ServiceUtil.tryAutoLogin(app, event("auto"));
        TestSupport.idleUntil(() -> outcome.contains("FAIL"));
    }

    @Test
    public void requestsWaitForRefreshedLogin() throws Exception {
        TestSupport.login(app, "zhangsan");
        expireSavedLogin();
        homeInfo(app);
        TestSupport.idleUntil(() -> outcome.contains("home 项目经理"));
        // An expired local login refreshes once before homeinfo is sent, and homeinfo then
        // succeeds.
        assertEquals(1, logged("member/login/refresh -> 1"));

        outcome.clear();
        // This time the server rejects homeinfo with -1. The app refreshes, which makes two
        // refreshes in all, sends the login broadcast and repeats the request.
        api.advanceClock(7201);
        homeInfo(app);
        TestSupport.idleUntil(() -> outcome.contains("home 项目经理"));
        assertEquals(1, logged("member/homeinfo -> -1"));
        assertEquals(2, logged("member/login/refresh -> 1"));
        assertTrue(sent(BroadcastReceiverTools.INTENT_LOGIN));
    }

    @Test
    public void forgottenTokenLogsOutAndResendsAfterLogin() throws Exception {
        TestSupport.login(app, "zhangsan");
        api.stop();
        api = ApiServer.start(ApiServer.DEFAULT_PORT);
        homeInfo(app);
        // The restarted server answers -2. The app logs out, broadcasts both logout actions and
        // opens the login screen.
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertFalse(ServiceUtil.isLoggedIn(app));
        assertTrue(sent(BroadcastReceiverTools.INTENT_LOGOUT) && sent(BroadcastReceiverTools.INTENT_NOTICE_RN_LOGOUT));

        login(startedScreen(LoginActivity.class).get(), "zhangsan", "123456");
        // After logging in again, the request that got -2 is sent again and succeeds, and -2 was
        // received only once.
        TestSupport.idleUntil(() -> outcome.contains("home 项目经理"));
        assertEquals(1, logged("member/homeinfo -> -2"));
    }

    /** Records onFailure's message. */
    private GsonCallBack<JsonElementBean> failures() {
        // onFailure does not call super, so only the message is recorded.
        return new GsonCallBack<JsonElementBean>(app) {
            @Override
            protected void onDoSuccess(JsonElementBean data) {
            }

            @Override
            public void onFailure(String strMsg) {
                outcome.add("failure " + strMsg);
            }
        };
    }

    @Test
    public void otherStatusesReachTheCaller() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        TestSupport.login(app, "zhouba");
        // For this account, homeinfo opens the bind-phone screen whether the callback was created
        // with an activity or with the application context.
        for (Context from : new Context[]{activity, app}) {
            homeInfo(from);
            TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            startedScreen(BindPhoneAskActivity.class);
        }

        outcome.clear();
        UPRandom.getInstance().textcode_send("abc", failures());
        TestSupport.idleUntil(() -> outcome.size() == 1);
        UPMember.getInstance().loginthird("qq-user", "qq", "t", failures());
        TestSupport.idleUntil(() -> outcome.size() == 2);
        // The text-code request fails with the server's message. The third-party login fails with
        // an empty message and shows a toast instead.
        assertEquals("[failure 手机号或邮箱格式不正确, failure ]", outcome.toString());
        assertEquals("该第三方账号尚未注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginEntryPoints() throws Exception {
        ServiceUtil.openLogin(app);
        Activity plain = startedScreen(LoginActivity.class).get();
        // The plain entry point opens LoginFragment without an EVENT argument.
        assertEquals(LoginFragment.class.getName(), plain.getIntent().getStringExtra("fragname"));
        assertFalse(plain.getIntent().getBundleExtra("fragargs").containsKey("EVENT"));

        // ensureLoggedIn returns false and opens the login screen when logged out. It returns true
        // and starts nothing when logged in.
        assertFalse(ServiceUtil.ensureLoggedIn(app));
        startedScreen(LoginActivity.class);
        TestSupport.login(app, "zhangsan");
        assertTrue(ServiceUtil.ensureLoggedIn(app));
        assertNull(shadowOf(app).peekNextStartedActivity());

        // handleLoginExpired logs out, sends both logout broadcasts and opens the login screen.
        ServiceUtil.handleLoginExpired(app);
        assertFalse(ServiceUtil.isLoggedIn(app));
        assertTrue(sent(BroadcastReceiverTools.INTENT_LOGOUT) && sent(BroadcastReceiverTools.INTENT_NOTICE_RN_LOGOUT));
        startedScreen(LoginActivity.class);
    }
}
