/*
 * Walks the login screen's flows under Robolectric against a per-test ApiServer: phone
 * registration, password reset, first login through a third party, and the forced password change
 * at login. Each test clicks and types through real screens. When a screen starts another
 * activity, the recorded intent is launched in a FragmentShellActivity. A registration child's
 * result is handed back to the login screen, as the system would. Verification codes are never
 * made up: code waits for the sent toast and then takes the code the server logged for that
 * address. Each flow ends by logging in with the new credentials, or by checking that the old ones
 * are refused, so success depends on what the server stored and not only on what the screen shows.
 */
package com.veltarex.service.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.veltarex.TestSupport;
import com.veltarex.artemis04.R;
import com.veltarex.service.dr._html5.H5Path;
import com.veltarex.service.ui.views.XEditText;
import com.veltarex.service.util.ServiceUtil;
import com.veltarex.stub.server.ApiServer;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import g.api.app.FragmentShellActivity;

/** Registration and password reset from the login screen, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        TestSupport.allowSounds();
        // A new server for each test, so accounts that one test registers or changes don't carry
        // into the next.
        api = ApiServer.start(ApiServer.DEFAULT_PORT);
        // The clock restarts with each test: a launch of the last test's fragment name must not count as a repeat.
        FragmentShellActivity.createIntent(RuntimeEnvironment.getApplication(), getClass(), null);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void registersAnAccountThatThenLogsIn() throws Exception {
        LoginActivity login = openLogin();
        // On the login screen, the top-right action opens registration.
        click(login, R.id.tv_top_next);
        Intent started = started(login);
        FragmentShellActivity shell = shell(started);
        assertTrue(fragment(shell) instanceof Register0Fragment);
        // Next stays disabled until an account is typed.
        assertFalse(shell.findViewById(R.id.bt_next).isEnabled());
        type(shell, R.id.xet_username, "13900000009");
        assertTrue(shell.findViewById(R.id.bt_next).isEnabled());

        click(shell, R.id.tv_read);
        Intent agreement = started(shell);
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, agreement).setup().get();
        // Idling lets the web view start loading, so its last loaded URL can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户注册协议", text(web, R.id.tv_top_title));
        assertEquals(H5Path.getUserAgreementPath(), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        click(shell, R.id.bt_next);
        // Going on to the code step needs a server reply, so the test waits for the fragment to
        // change.
        await(shell, Register1Fragment.class);
        click(shell, R.id.bt_get);
        type(shell, R.id.et_verify, code("13900000009"));
        click(shell, R.id.bt_next);
        await(shell, Register2Fragment.class);
        type(shell, R.id.xet_password, "abc12345");
        type(shell, R.id.xet_password_again, "abc12345");
        click(shell, R.id.bt_next);
        TestSupport.idleUntil(shell::isFinishing);

        // Handing the shell's result back makes login finish with the new account stored as the
        // login result.
        shadowOf(login).receiveResult(started, shadowOf(shell).getResultCode(), shadowOf(shell).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals("13900000009", ServiceUtil.getLoginResult(login).uname);
        assertTrue(login("13900000009", "abc12345").isFinishing());
    }

    @Test
    public void resetsAForgottenPassword() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.tv_forget);
        FragmentShellActivity shell = shell(started(login));
        type(shell, R.id.xet_username, "13800000001");
        click(shell, R.id.bt_get);
        type(shell, R.id.et_verify, code("13800000001"));
        click(shell, R.id.bt_next);
        await(shell, PasswordSetFragment.class);
        setPassword(shell, "newpass1");

        // After the reset, the old password is refused with an error toast and the new one logs
        // in.
        assertFalse(login("zhangsan", "123456").isFinishing());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(login("zhangsan", "newpass1").isFinishing());
    }

    @Test
    public void register0AsksOnlyForAWellFormedAccountAndShowsWhyATakenOneIsRefused() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.tv_top_next);
        FragmentShellActivity shell = shell(started(login));
        type(shell, R.id.xet_username, "1380000");
        // ll_cb toggles the agreement: with it off, next is disabled even when an account is
        // typed, and turning it back on enables next again.
        click(shell, R.id.ll_cb);
        assertFalse(shell.findViewById(R.id.bt_next).isEnabled());
        click(shell, R.id.ll_cb);
        assertTrue(shell.findViewById(R.id.bt_next).isEnabled());

        click(shell, R.id.bt_next);
        // A seven-digit number passes the enable rule but fails the format check made when next is
        // clicked.
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(shell, R.id.xet_username, "13800000001");
        click(shell, R.id.bt_next);
        TestSupport.idleUntil(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        // Only one account check was sent: the malformed number never reached the server, and the
        // taken number stays on the first step.
        assertEquals(1, api.log().stream().filter(line -> line.startsWith("member/id/check")).count());
        assertTrue(fragment(shell) instanceof Register0Fragment);
    }

    @Test
    public void register1RefusesAWrongCodeAndOffersANewOneAfter120s() throws Exception {
        Bundle args = new Bundle();
        args.putString("address", "13900000009");
        // Opens the code step directly, with the phone number passed in the "address" argument.
        FragmentShellActivity shell = shell(FragmentShellActivity.createIntent(RuntimeEnvironment.getApplication(),
                Register1Fragment.class, args));
        click(shell, R.id.bt_get);
        // Used here only to wait until the code was sent; the code itself is not typed.
        code("13900000009");
        assertEquals("120s后重新获取", text(shell, R.id.bt_get));
        type(shell, R.id.et_verify, "000000");
        click(shell, R.id.bt_next);
        TestSupport.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(fragment(shell) instanceof Register1Fragment);

        // After 115 of the 120 seconds, the button still counts down and is disabled. After 125
        // seconds in all it reads as a plain retry and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(115));
        assertTrue(text(shell, R.id.bt_get).endsWith("s后重新获取"));
        assertFalse(shell.findViewById(R.id.bt_get).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("重新获取", text(shell, R.id.bt_get));
        assertTrue(shell.findViewById(R.id.bt_get).isEnabled());

        // Left before the code's reply: the late reply still reads as sent, not as an error.
        FragmentShellActivity.createIntent(RuntimeEnvironment.getApplication(), getClass(), null);
        ActivityController<FragmentShellActivity> left = Robolectric.buildActivity(FragmentShellActivity.class,
                FragmentShellActivity.createIntent(RuntimeEnvironment.getApplication(), Register1Fragment.class, args)).setup();
        // Clears earlier toasts, so the assertion sees only the toast raised by the late reply.
        ShadowToast.reset();
        TestSupport.idleUntilRepliesDelivered(() -> {
            // The click and the teardown run while the server's monitor is held, which is what
            // keeps the reply back until the screen is destroyed.
            synchronized (api) { // the server answers once the screen is gone
                left.get().findViewById(R.id.bt_get).performClick();
                left.pause().stop().destroy();
            }
        });
        assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void register2WantsTwoEqualPasswordsOf6To16() {
        FragmentShellActivity shell = shell(FragmentShellActivity.createIntent(RuntimeEnvironment.getApplication(),
                Register2Fragment.class, new Bundle()));
        // Each row gives both entries and the expected toast: unequal entries, five characters
        // (one below 6), and seventeen characters (one above 16).
        String[][] refused = {{"abc123", "abc124", "两次输入的密码不同"}, {"abc12", "abc12", "密码长度为6~16位"},
                {"abcdefgh123456789", "abcdefgh123456789", "密码长度为6~16位"}};
        for (String[] r : refused) {
            // Both fields are overwritten on each pass, so one case's entries never leak into the
            // next.
            type(shell, R.id.xet_password, r[0]);
            type(shell, R.id.xet_password_again, r[1]);
            click(shell, R.id.bt_next);
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        // Every refusal leaves the screen on the password step.
        assertTrue(fragment(shell) instanceof Register2Fragment);
    }

    @Test
    public void registersAThirdPartyAccountAtItsFirstLogin() throws Exception {
        LoginActivity login = openLogin();
        // Tapping QQ for an account with no binding starts the phone-binding flow, which skips the
        // password step.
        click(login, R.id.ll_qq);
        Intent started = started(login);
        FragmentShellActivity shell = shell(started);
        type(shell, R.id.xet_username, "13900000008");
        click(shell, R.id.bt_next);
        await(shell, Register1Fragment.class);
        click(shell, R.id.bt_get);
        type(shell, R.id.et_verify, code("13900000008"));
        click(shell, R.id.bt_next);
        TestSupport.idleUntil(shell::isFinishing);

        shadowOf(login).receiveResult(started, shadowOf(shell).getResultCode(), shadowOf(shell).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals("QQ", ServiceUtil.getLoginResult(login).thirdPlatformName);
        assertTrue(ServiceUtil.getLoginJson(login).contains("13900000008"));
        // A second QQ login finishes at once because the account is now bound.
        LoginActivity again = openLogin();
        click(again, R.id.ll_qq);
        TestSupport.idleUntil(again::isFinishing);
    }

    @Test
    public void loginStatus1002SetsANewPassword() throws Exception {
        // This account's login answer asks for a new password, so a toast appears and the
        // password-set screen starts.
        LoginActivity login = login("wangwu", "123456");
        assertEquals("您需要设置新的密码", ShadowToast.getTextOfLatestToast());
        FragmentShellActivity shell = shell(started(login));
        assertTrue(fragment(shell) instanceof PasswordSetFragment);
        type(shell, R.id.xet_password, "abc12");
        type(shell, R.id.xet_password_again, "abc12");
        click(shell, R.id.bt_next);
        assertEquals("密码长度为6~16位", ShadowToast.getTextOfLatestToast());
        setPassword(shell, "wangwu88");
        assertTrue(login("wangwu", "wangwu88").isFinishing());
    }

    private LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.buildIntent(RuntimeEnvironment.getApplication(), LoginFragment.class, null)).setup().get();
    }

    /** Logs in through the login screen; returns once it finished or showed a toast. */
    private LoginActivity login(String name, String pwd) throws Exception {
        // Clearing toasts first keeps an earlier toast from ending the wait below before this
        // login is answered.
        ShadowToast.reset();
        LoginActivity login = openLogin();
        type(login, R.id.xet_username, name);
        type(login, R.id.xet_password, pwd);
        click(login, R.id.bt_login);
        // Returns either way; the caller tells success (finishing) from refusal (a toast).
        TestSupport.idleUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    private void setPassword(FragmentShellActivity shell, String pwd) throws Exception {
        type(shell, R.id.xet_password, pwd);
        type(shell, R.id.xet_password_again, pwd);
        click(shell, R.id.bt_next);
        TestSupport.idleUntil(shell::isFinishing);
    }

    /** Once the screen has the code's session id: the code the server "sent" to address. */
    private String code(String address) throws Exception {
        // Waits for the sent toast, so the server has sent and logged the SMS before its log is
        // read.
        TestSupport.idleUntil(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        String code = null;
        // Every line is scanned and the last match is kept, so after a resend the newest code
        // wins. The result is null if no SMS was logged to that address.
        for (String line : api.log()) {
            Matcher m = Pattern.compile("SMS to " + address + ": 验证码 (\\d+)").matcher(line);
            code = m.find() ? m.group(1) : code;
        }
        return code;
    }

    private static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        ((EditText) (view instanceof XEditText ? ((XEditText) view).getEditText() : view)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Draining the main looper runs any work the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started (from a click or a reply). */
    private static Intent started(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so once found it is kept in the array and
        // not fetched again on a later poll.
        TestSupport.idleUntil(() -> started[0] != null || (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    private static FragmentShellActivity shell(Intent intent) {
        return Robolectric.buildActivity(FragmentShellActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object fragment(FragmentShellActivity shell) {
        // The shell hosts its single fragment in the library's fragment_shell_content container,
        // which is where each flow swaps its steps.
        return shell.getSupportFragmentManager().findFragmentById(g.api.R.id.fragment_shell_content);
    }

    private static void await(FragmentShellActivity shell, Class<?> cls) throws Exception {
        TestSupport.idleUntil(() -> cls.isInstance(fragment(shell)));
    }
}
