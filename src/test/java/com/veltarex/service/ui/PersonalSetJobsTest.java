/*
 * Drives the personal settings screen and the payment-password dialog under Robolectric, against
 * an ApiServer that is started before each test and stopped after it. Most tests log an account in
 * through TestSupport and open settings in a FragmentShellActivity. They then click a row, launch
 * the activity that the click recorded, act on that screen, and hand the child's result back to
 * settings with receiveResult, as the system would. Results are checked in four places: the text
 * settings shows, the login result ServiceUtil stored, a fresh login, and the server's request
 * log. The last two tests show PaymentPwdVerifyDialogFragment in a bare FragmentActivity and check
 * whether the host activity or a target fragment receives the verified password.
 */
package com.veltarex.service.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.veltarex.ReactNativeManager;
import com.veltarex.TestSupport;
import com.veltarex.artemis04.R;
import com.veltarex.artemis04.ui._home.MyReactActivity;
import com.veltarex.photo.PhotoAlbumData;
import com.veltarex.service.dr._member.LoginResultBean;
import com.veltarex.photo.PhotoAlbumListFragment;
import com.veltarex.photo.PhotoData;
import com.veltarex.sdl.fragment.ListDialogFragment;
import com.veltarex.service.ui.views.XEditText;
import com.veltarex.service.util.ServiceUtil;
import com.veltarex.stub.server.ApiServer;

import g.api.app.FragmentShellActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalSetJobsTest {

    /**
     * A new server for each test; its log() records the requests the screens sent and the SMS
     * messages it sent.
     */
    private ApiServer api;
    private Context context;

    @Before
    public void setUp() throws Exception {
        api = ApiServer.start(ApiServer.DEFAULT_PORT);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** Logs uname in and opens 个人设置 (a launch of another screen first, so the 600 ms duplicate rule lets it through). */
    private FragmentShellActivity openSettings(String uname) throws Exception {
        TestSupport.login(context, uname);
        // The intent is built and dropped; the call is made only for its effect on the
        // duplicate-launch check.
        FragmentShellActivity.createIntent(context, Fragment.class, null);
        return launch(FragmentShellActivity.createIntent(context, PersonalSetFragment.class, null));
    }

    private FragmentShellActivity launch(Intent intent) {
        // setup() runs create, start and resume and makes the window visible, so views are laid
        // out and listeners attached before a test reads them.
        return Robolectric.buildActivity(FragmentShellActivity.class, intent).setup().get();
    }

    /** Scrolls to a row of 个人设置 as a user would, clicks it and opens the screen it starts. */
    private FragmentShellActivity openRow(FragmentShellActivity settings, int row) {
        View view = settings.findViewById(row);
        // The row is scrolled into view first, and the assertion fails if it is still off screen,
        // so a test never clicks a row a user couldn't reach.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        assertTrue(view.getGlobalVisibleRect(new Rect()));
        view.performClick();
        // Peeks without consuming the recorded intent, so returnTo can later take the same intent
        // with getNextStartedActivity and pair it with the child's result.
        return launch(shadowOf(settings).peekNextStartedActivity());
    }

    /** Hands the finished child's result back to 个人设置, as the system does. */
    private void returnTo(FragmentShellActivity settings, FragmentShellActivity child) throws Exception {
        // The child finishes by itself, for example once a server reply arrives, so this waits for
        // that before reading its result code and intent.
        TestSupport.idleUntil(child::isFinishing);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(),
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPersonalDetails() throws Exception {
        FragmentShellActivity settings = openSettings("zhangsan");
        assertEquals("zhangsan", text(settings, R.id.tv_name));
        assertEquals("张三", text(settings, R.id.tv_unickname));
        assertEquals("13800000001", text(settings, R.id.tv_phone));
        assertEquals("zhangsan@example.com", text(settings, R.id.tv_email));
        assertEquals("男", text(settings, R.id.tv_sex));
        assertEquals("未设置", text(settings, R.id.tv_ucode));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_ucode_go).getVisibility());
        // The organization fields fill in later than the rest, so the test waits for the company
        // text before it reads company, department and position.
        TestSupport.idleUntil(() -> !text(settings, R.id.tv_company).isEmpty());
        assertEquals("示例建设集团", text(settings, R.id.tv_company));
        assertEquals("工程部", text(settings, R.id.tv_department));
        assertEquals("项目经理", text(settings, R.id.tv_position));
        // While ucode is unset, its row is clickable and opens the ucode editor.
        FragmentShellActivity ucode = openRow(settings, R.id.rl_ucode);
        assertEquals("设置ucode", text(ucode, R.id.tv_top_title));
    }

    @Test
    public void changesNickname() throws Exception {
        FragmentShellActivity settings = openSettings("zhangsan");
        FragmentShellActivity edit = openRow(settings, R.id.rl_unickname);
        ((XEditText) edit.findViewById(R.id.xet_update)).getEditText().setText("张三丰");
        // The top-right action submits the edit. The child finishes only when that succeeds, which
        // returnTo waits for.
        edit.findViewById(R.id.tv_top_next).performClick();
        returnTo(settings, edit);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("张三丰", text(settings, R.id.tv_unickname));
        // The new nickname must appear on the settings label, in the stored login result and in a
        // fresh login, which shows the server kept it.
        assertEquals("张三丰", ServiceUtil.getLoginResult(context).unickname);
        assertEquals("张三丰", TestSupport.login(context, "zhangsan").unickname);
    }

    @Test
    public void nicknameRulesSendNothing() throws Exception {
        FragmentShellActivity settings = openSettings("zhangsan");
        // The stored nickname is cleared before the editor opens, so the first submit is made with
        // an empty nickname and fails the length rule.
        LoginResultBean noNickname = ServiceUtil.getLoginResult(context);
        noNickname.unickname = null;
        ServiceUtil.saveLoginResult(context, noNickname);
        FragmentShellActivity edit = openRow(settings, R.id.rl_unickname);
        edit.findViewById(R.id.tv_top_next).performClick();
        assertEquals("必须是2~10字符", ShadowToast.getTextOfLatestToast());
        EditText input = ((XEditText) edit.findViewById(R.id.xet_update)).getEditText();
        // Twelve characters are typed but only ten remain, so the input itself caps the length at
        // the rule's upper bound.
        input.setText("一二三四五六七八九十甲乙");
        assertEquals("一二三四五六七八九十", input.getText().toString());
        // One character is below the lower bound of two.
        input.setText("张");
        edit.findViewById(R.id.tv_top_next).performClick();
        assertEquals("必须是2~10字符", ShadowToast.getTextOfLatestToast());
        // Punctuation passes the length rule but fails the character rule.
        input.setText("张三!");
        edit.findViewById(R.id.tv_top_next).performClick();
        assertEquals("不能包含特殊字符", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // No member/update request reaches the server, so each refusal stayed on the device and
        // the editor stayed open.
        assertFalse(api.log().toString().contains("member/update"));
    }

    @Test
    public void detailRulesSexAndOrgFallback() throws Exception {
        FragmentShellActivity settings = openSettings("sunqi");
        assertEquals("女", text(settings, R.id.tv_sex));
        // This account has no company, so the test waits on position instead of company. The
        // organization name then shows under department, and company stays empty.
        TestSupport.idleUntil(() -> !text(settings, R.id.tv_position).isEmpty());
        assertEquals("", text(settings, R.id.tv_company));
        assertEquals("示例建设集团", text(settings, R.id.tv_department));
        assertEquals("资料员", text(settings, R.id.tv_position));
    }

    @Test
    public void changesAvatar() throws Exception {
        Robolectric.buildActivity(MyReactActivity.class).setup(); // the launcher hosts RN, as in the app
        FragmentShellActivity settings = openSettings("zhangsan");
        // The header row opens a ListDialogFragment chooser. Idling lets its show transaction
        // commit, so the fragment can be found by tag.
        settings.findViewById(R.id.rl_header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment choice = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(ListDialogFragment.class.getName());
        ((AlertDialog) choice.getDialog()).getListView().performItemClick(null, 1, 1); // 相册
        // Choosing the album item starts a shell activity whose "fragname" extra names the album
        // list fragment.
        Intent album = shadowOf(settings).getNextStartedActivity();
        assertEquals(PhotoAlbumListFragment.class.getName(), album.getStringExtra("fragname"));
        // A real 8x8 PNG is written to the cache directory, so the upload has known bytes to
        // compare against later.
        File photo = new File(context.getCacheDir(), "new_header.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Builds the result the album screen would return: one selected photo, given by path and
        // length.
        Intent picked = new Intent().putExtra("PHOTO_SELECT_DATAS_STR", new PhotoAlbumData(
                Collections.singletonList(new PhotoData(photo.getPath(), 0, photo.length(), true))));
        shadowOf(settings).receiveResult(album, Activity.RESULT_OK, picked);
        List<Object[]> rnCalls = jsCalls();
        // A ClearCache call to the React Native side is taken as the sign that the upload finished
        // and the new header URL was stored.
        TestSupport.idleUntil(() -> rnCalls.stream().anyMatch(c -> "ClearCache".equals(c[0])));
        // Downloads the stored header URL and compares it with the written file byte for byte,
        // proving the server holds exactly the uploaded image.
        try (InputStream in = new URL(ServiceUtil.getLoginResult(context).header).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    /** The JS calls of the RN context ReactNativeManager.getInstance() sends to. */
    @SuppressWarnings("unchecked")
    private static List<Object[]> jsCalls() throws Exception {
        // getReactApplicationContext is not public, so it is reached by reflection on the
        // ReactContextBaseJavaModule that ReactNativeManager.getInstance() returns.
        Method rnContext = ReactContextBaseJavaModule.class.getDeclaredMethod("getReactApplicationContext");
        rnContext.setAccessible(true);
        // The caller fetches this list once and polls it afterwards, so calls made after this
        // point must show up in the same list.
        return ((ReactApplicationContext) rnContext.invoke(ReactNativeManager.getInstance())).getJSCalls();
    }

    @Test
    public void setsUcodeOnce() throws Exception {
        FragmentShellActivity settings = openSettings("zhangsan");
        FragmentShellActivity edit = openRow(settings, R.id.rl_ucode);
        ((XEditText) edit.findViewById(R.id.xet_update)).getEditText().setText("zs001");
        edit.findViewById(R.id.tv_top_next).performClick();
        returnTo(settings, edit);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("zs001", text(settings, R.id.tv_ucode));
        // Once ucode is set, the arrow is hidden and the row loses its click listener, so ucode
        // can be set only once from this screen.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.iv_ucode_go).getVisibility());
        assertFalse(settings.findViewById(R.id.rl_ucode).hasOnClickListeners());
        assertEquals("zs001", ServiceUtil.getLoginResult(context).ucode);
        assertEquals("zs001", TestSupport.login(context, "zhangsan").ucode);
    }

    @Test
    public void setsSex() throws Exception {
        FragmentShellActivity settings = openSettings("zhangsan");
        FragmentShellActivity choose = openRow(settings, R.id.rl_sex);
        GridView list = choose.findViewById(R.id.gv_list);
        // The chooser opens with the current value checked, which is position 0 for this account.
        assertEquals(0, list.getCheckedItemPosition());
        // Position 2 is the third option; the server then stores sex as the string "2".
        list.performItemClick(null, 2, 2);
        returnTo(settings, choose);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals("保密", text(settings, R.id.tv_sex));
        assertEquals("2", TestSupport.login(context, "zhangsan").sex);
    }

    @Test
    public void accountSafetyReachesPasswordChange() throws Exception {
        FragmentShellActivity safe = openRow(openSettings("zhangsan"), R.id.rl_safe);
        GridView list = safe.findViewById(R.id.gv_list);
        assertEquals("手机号：13800000001", list.getAdapter().getItem(0));
        assertEquals("邮箱：zhangsan@example.com", list.getAdapter().getItem(1));
        // The real child view of the third row is passed. Rows 0 and 1 only display the phone and
        // email.
        list.performItemClick(list.getChildAt(2), 2, 2);
        FragmentShellActivity find = launch(shadowOf(safe).getNextStartedActivity());
        assertEquals("找回密码", text(find, R.id.tv_top_title));
        // No number is typed, so the SMS that the log shows must go to the logged-in account's
        // phone.
        find.findViewById(R.id.bt_get).performClick();
        TestSupport.idleUntil(() -> api.log().toString().contains("SMS to 13800000001"));
    }

    private static PaymentPwdVerifyDialogFragment showPayment(FragmentActivity host, Fragment target, String fee) {
        // The quantity 2 and "shop" come back unchanged as the result's quantity and
        // payment_type_from extras.
        PaymentPwdVerifyDialogFragment dialog = PaymentPwdVerifyDialogFragment.newInstance(2, fee, "shop");
        // With no target fragment, the dialog is told it came from an activity, so the result goes
        // to the host activity; otherwise it goes to the target with request code 7.
        dialog.getArguments().putBoolean("is_from_activity", target == null);
        dialog.setTargetFragment(target, 7);
        dialog.show(host.getSupportFragmentManager(), "pay");
        // Idling commits the show transaction, so getView() returns the dialog's content.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void verifiesPaymentPasswordForActivity() throws Exception {
        TestSupport.login(context, "zhangsan");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View v = showPayment(host, null, "12.5").getView();
        // A fee of "12.5" is shown with two decimals.
        assertEquals("本次将扣除 12.50 元", ((TextView) v.findViewById(R.id.tv_verify_deduction_tip)).getText().toString());
        ((EditText) v.findViewById(R.id.pwd_view_verify)).setText("135790");
        // The dialog submits by itself once six digits are entered; with no target, the host
        // finishes with the result.
        TestSupport.idleUntil(host::isFinishing);
        Intent result = shadowOf(host).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("135790", result.getStringExtra("verify_pwd"));
        assertEquals(2, result.getIntExtra("quantity", 0));
        assertEquals("shop", result.getStringExtra("payment_type_from"));
        assertFalse(result.getStringExtra("verify_result").isEmpty());
    }

    public static class Target extends Fragment {
        /**
         * Only requestCode and data are recorded; data becoming non-null is the signal the test
         * waits for.
         */
        int requestCode;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.data = data;
        }
    }

    @Test
    public void wrongPaymentPasswordClearsGridThenTargetGetsResult() throws Exception {
        TestSupport.login(context, "zhangsan");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Target target = new Target();
        // commitNow attaches the target at once, so it is in the fragment manager before the
        // dialog names it as target.
        host.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        View v = showPayment(host, target, null).getView();
        // With a null fee, the deduction tip is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.tv_verify_deduction_tip).getVisibility());
        EditText grid = v.findViewById(R.id.pwd_view_verify);
        grid.setText("000000");
        // A wrong password empties the grid after the server replies, so the test waits for length
        // 0 and then checks the error toast.
        TestSupport.idleUntil(() -> grid.length() == 0);
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        grid.setText("135790");
        TestSupport.idleUntil(() -> target.data != null);
        assertEquals(7, target.requestCode);
        assertEquals("135790", target.data.getStringExtra("verify_pwd"));
        // The host stays open because the result went to the target fragment, not to the activity.
        assertFalse(host.isFinishing());
    }
}
