/*
 * Robolectric tests that drive ReactNativeManager's JS-facing methods against a local ApiServer
 * started fresh for each test. A test calls a @ReactMethod by name through call, which invokes it
 * reflectively and then drains the main looper. Answers the module passes to the shared callback
 * are collected in order and read back with answer(n), while events sent to JS are read from the
 * React context's recorded calls. Activities started for a result are built by startedForResult
 * and answered through giveResult, so a test calls these two in that order around the user's steps
 * in the started screen.
 */
package com.veltarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactMethod;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltarex.artemis04.R;
import com.veltarex.artemis04.dr._home.PermitBean;
import com.veltarex.artemis04.ui._find.JumpQRCodeFragment;
import com.veltarex.artemis04.ui._home.MyReactActivity;
import com.veltarex.artemis04.ui._message.MessageCenterFragment;
import com.veltarex.artemis04.ui._message.MessageEvent;
import com.veltarex.artemis04.ui._showFile.FileDisplayActivity;
import com.veltarex.service.bg.schat.push.PushDealService;
import com.veltarex.service.dr._html5.BroadcastReceiverTools;
import com.veltarex.service.dr._html5.ConfigsInfoList;
import com.veltarex.service.dr._member.LoginResultBean;
import com.veltarex.service.ui.LoginActivity;
import com.veltarex.service.ui.WebActivity;
import com.veltarex.service.ui.views.XEditText;
import com.veltarex.service.util.ServiceUtil;
import com.veltarex.stub.server.ApiServer;
import com.veltarex.zxing.ZxingScannerActivity;

import de.greenrobot.event.EventBus;

import g.api.app.FragmentShellActivity;
import g.api.tools.cache.CacheManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Every ReactNativeManager job, called from JS's side on the launcher page. */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeJobsTest {

    /**
     * Started in setUp and stopped in tearDown; tests move its clock forward to make the saved
     * token fail.
     */
    private ApiServer api;
    private Application app;
    private MyReactActivity page;
    private ReactNativeManager module;
    /**
     * The intent of the last activity built by startedForResult; giveResult passes it back as the
     * request that the result answers.
     */
    private Intent requested;
    /**
     * Shared by every call within a test, so answer numbers count across all methods called, not
     * per method.
     */
    private final List<String> answers = new ArrayList<>();
    /** JS's callback: records what comes back. */
    private final Callback callback = args -> answers.add((String) args[0]);

    @Before
    public void setUp() throws Exception {
        api = ApiServer.start(ApiServer.DEFAULT_PORT);
        TestSupport.allowSounds();
        app = RuntimeEnvironment.getApplication();
        // setup() runs the activity through create, start and resume, so the React context and its
        // native module exist before the module is looked up.
        page = Robolectric.buildActivity(MyReactActivity.class).setup().get();
        module = page.getReactContext().getNativeModule(ReactNativeManager.class);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** The host's part: JS calls the module's @ReactMethod by its name. */
    private void call(String method, Object... args) throws Exception {
        // getMethods lists public methods only, so a non-public or unannotated method with this
        // name falls through to fail.
        for (Method m : ReactNativeManager.class.getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)) {
                m.invoke(module, args);
                // Idling runs the work the method posted to the main thread, such as started
                // activities or toasts, before the test checks it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no @ReactMethod " + method);
    }

    /** The n-th answer JS got, once it came. */
    private JSONObject answer(int n) throws Exception {
        // n is 1-based, so answer(1) is the first answer; idleUntil fails the test if it never
        // arrives.
        TestSupport.idleUntil(() -> answers.size() >= n);
        return new JSONObject(answers.get(n - 1));
    }

    /** The events JS got, as "name data". */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (Object[] call : page.getReactContext().getJSCalls()) {
            // call[0] is the event name and call[1] its data, for example "UserLogout rndoLogout".
            events.add(call[0] + " " + call[1]);
        }
        return events;
    }

    private Intent started() {
        // Consumes the intent: each call returns the next started activity, or null when none is
        // left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Creates the activity the page started for requestCode, as the system would. */
    private <T extends Activity> T startedForResult(int requestCode, Class<T> cls) {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // Checks that the page asked with the expected request code before the activity is built
        // from that same intent.
        assertEquals(requestCode, started.requestCode);
        requested = started.intent;
        return Robolectric.buildActivity(cls, requested).setup().get();
    }

    /** Hands the finished activity's result back to the page, as the system does. */
    private void giveResult(Activity finished) {
        // A result is handed back only once the activity has finished, as the system does.
        assertTrue(finished.isFinishing());
        shadowOf(page).receiveResult(requested, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Runs PushDealService for the push data, as the system does after toPushDealService. */
    private void push(String data) throws Exception {
        // Counted before the push, so the wait below ends on the first new event the service sends
        // to JS.
        int before = events().size();
        PushDealService.toPushDealService(app, data);
        // toPushDealService only queues the start; here the queued intent is used to create the
        // service and run its command with start id 1.
        Robolectric.buildService(PushDealService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> events().size() > before);
    }

    private static File png(File file, BufferedImage image) throws Exception {
        // Parent folders may not exist yet in the test's storage or cache directory.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    private static File photo(File file) throws Exception {
        // A 40 by 30 image, which the pick test expects back as the reported width and height.
        return png(file, new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB));
    }

    /** A tree JS got, as "id(child,child)". */
    private static String tree(JSONArray nodes, String id) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < nodes.length(); i++) {
            JSONArray children = nodes.getJSONObject(i).getJSONArray("childArr");
            // Children follow their parent in brackets and siblings are separated by commas: a
            // root o1 with children o2 and o3 prints as "o1(o2,o3)".
            text.append(i > 0 ? "," : "").append(nodes.getJSONObject(i).getString(id))
                    .append(children.length() > 0 ? "(" + tree(children, id) + ")" : "");
        }
        return text.toString();
    }

    /** The QR image the scanner's camera looks at. */
    private void showToScanner(String text) throws Exception {
        // Encodes text as a 200 by 200 QR matrix and copies it pixel by pixel, black for set
        // modules and white for the rest.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File qr = png(new File(app.getCacheDir(), "qr.png"), image);
        // commit writes synchronously, so the path is stored before openZXQRCode starts the
        // scanner.
        app.getSharedPreferences(ZxingScannerActivity.PREFS, Context.MODE_PRIVATE).edit()
                .putString(ZxingScannerActivity.IMAGE_PATH, qr.getPath()).commit();
    }

    @Test
    public void constantsComeFromTheSettingsAndTextIsToasted() throws Exception {
        // All constants are compared as one list, so a mismatch shows every value at once.
        Map<String, Object> constants = module.getConstants();
        assertEquals(Arrays.asList("http://127.0.0.1:18080/business", "http://127.0.0.1:18080/core",
                "http://127.0.0.1:18080/store", "artemis04-access", "artemis04-secret", "android-device-01", "1.0",
                "artemis04"), Arrays.asList(constants.get("servePath"), constants.get("coreServePath"),
                constants.get("storeServePath"), constants.get("accessKey"), constants.get("secretKey"),
                constants.get("deviceId"), constants.get("appVersion"), constants.get("appName")));

        call("callNativeMethod", "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginScreenAnswersJsAndExpiryLogsOut() throws Exception {
        // Before any login, the module answers with a reason rather than a user.
        call("getUserLoginInfo", callback);
        assertEquals("未登录", answer(1).getString("reason"));

        call("login", callback);
        // Backing out finishes the login screen without logging in, and JS gets the cancel reason
        // as the second answer.
        LoginActivity cancelled = startedForResult(1160, LoginActivity.class);
        cancelled.onBackPressed();
        giveResult(cancelled);
        assertEquals("取消登陆", answer(2).getString("reason"));

        call("login", callback);
        LoginActivity login = startedForResult(1160, LoginActivity.class);
        // Permits answered from the cache meanwhile leave the login's answer to the login's callback.
        CacheManager.getInstance(app).put("cache_key_hlmc_permit", new ArrayList<>(Collections.singletonList(new PermitBean())));
        // Given its own empty callback, so the login's answer is the only one added to answers and
        // stays third.
        call("getPermit", (Callback) args -> { });
        ((XEditText) login.findViewById(R.id.xet_username)).getEditText().setText("zhangsan");
        ((XEditText) login.findViewById(R.id.xet_password)).getEditText().setText("123456");
        login.findViewById(R.id.bt_login).performClick();
        // Idles the main looper until the login screen finishes, and only then hands its result
        // back.
        TestSupport.idleUntil(login::isFinishing);
        giveResult(login);
        assertEquals("zhangsan", answer(3).getJSONObject("result").getString("uname"));
        call("getUserLoginInfo", callback);
        // The user info fetched after the login must be the same JSON string as the login's own
        // answer.
        assertEquals(answers.get(2), answers.get(3));

        // Expiry clears the stored login string, logs out, opens the login screen and tells JS
        // with a UserLogout event.
        call("userLogInfoExpired");
        assertEquals("", CacheManager.getInstance(app).getAsString("user_login_json_string"));
        assertFalse(ServiceUtil.isLoggedIn(app));
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(events().contains("UserLogout rndoLogout"));
    }

    @Test
    public void tokenIsRefreshedForJsOrTheReasonComesBack() throws Exception {
        // Seeds a saved login so that there is a token to refresh.
        String token = TestSupport.login(app, "zhangsan").utoken;
        call("updateTokenLogin", callback);
        assertEquals("1", answer(1).getString("status"));
        // A successful refresh replaces the saved token with a new one.
        assertNotEquals(token, ServiceUtil.getLoginResult(app).utoken);
        // The new token also reaches JS in the latest event, which may arrive after the answer.
        TestSupport.idleUntil(() -> events().get(events().size() - 1).contains(ServiceUtil.getLoginResult(app).utoken));

        // Once the server clock has moved this far, the next refresh fails with status 0 and a
        // reason.
        api.advanceClock(2592001);
        call("updateTokenLogin", callback);
        assertEquals("0", answer(2).getString("status"));
        assertEquals("登录已失效，请重新登录", answer(2).getString("reason"));
    }

    @Test
    public void nativePagesOpenWithTheirPropertiesOrTheLoginFirst() throws Exception {
        // The JSON names a package path and an Activity class; the Activity is started directly
        // with the properties as string extras.
        call("openNativePage", "{\"android\":{\"path\":\"com.veltarex.service.ui\",\"className\":\"WebActivity\","
                + "\"properties\":{\"title\":\"通知\",\"url\":\"http://127.0.0.1:18080/n\"}}}", callback);
        Intent web = started();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("通知", web.getStringExtra("title"));

        // A Fragment class opens inside a shell activity, with its name in the fragname extra and
        // its properties in the fragargs bundle.
        call("openNativePage", "{\"android\":{\"path\":\"com.veltarex.artemis04.ui._message\","
                + "\"className\":\"MessageCenterFragment\",\"properties\":{\"id\":\"c1\"}}}", callback);
        Intent shell = started();
        assertEquals(MessageCenterFragment.class.getName(), shell.getStringExtra("fragname"));
        assertEquals("c1", shell.getBundleExtra("fragargs").getString("id"));

        // With needLogin set and no saved login in this test, the login screen opens instead of
        // the named page.
        call("openNativePage", "{\"android\":{\"needLogin\":true,\"path\":\"com.veltarex.service.ui\","
                + "\"className\":\"PersonalSetFragment\"}}", callback);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        // The numbering counts the earlier openNativePage answers too; the status is read from
        // answer 3 and the error reason from answer 4.
        call("openNativePage", "", callback);
        assertEquals(1, answer(3).getInt("status"));
        assertEquals("参数传递错误", answer(4).getString("reason"));
    }

    /** Records the MessageEvents posted on EventBus. */
    public static class Posted {
        /**
         * The what field of each MessageEvent, in the order EventBus delivered them.
         */
        final List<Integer> whats = new ArrayList<>();

        /**
         * greenrobot EventBus finds this handler by its onEvent name and its parameter type.
         */
        public void onEvent(MessageEvent event) {
            whats.add(event.what);
        }
    }

    @Test
    public void rnPagesOpenAndCloseAndTheEntranceAndWorkConfigAreUpdated() throws Exception {
        call("toSupervisionMattersDetail", "sv1");
        assertEquals("sv1", started().getStringExtra("id"));
        call("toUserMainPage", "u1004", 2);
        Intent user = started();
        // Opening a user's page passes the RN page name and the user id as extras.
        assertEquals(Arrays.asList("UserMainPage", "u1004"), Arrays.asList(user.getStringExtra("pageName"), user.getStringExtra("userId")));

        MyReactActivity userPage = Robolectric.buildActivity(MyReactActivity.class, user).setup().get();
        // The built page is registered under its page name in ReactNativeManager.map, and
        // closePage with that name then finishes it.
        assertSame(userPage, ReactNativeManager.map.get("UserMainPage"));
        call("closePage", "UserMainPage", callback);
        assertTrue(userPage.isFinishing());

        Posted posted = new Posted();
        // Registered only around this one call, so MessageEvents posted by other calls are not
        // recorded.
        EventBus.getDefault().register(posted);
        call("refreshEntrancePage", "Main");
        EventBus.getDefault().unregister(posted);
        // Refreshing the entrance posts two MessageEvents, with what 11 and then 25.
        assertEquals(Arrays.asList(11, 25), posted.whats);

        call("postDataToPage", "Main", "{\"list\":[{\"functionid\":\"XXZX\"}]}");
        // The posted JSON is stored in the cache as a ConfigsInfoList under the ConfigsInfoList
        // key.
        ConfigsInfoList stored = (ConfigsInfoList) CacheManager.getInstance(app).getAsObject("ConfigsInfoList");
        assertEquals("XXZX", stored.list.get(0).functionid);
    }

    @Test
    public void organisationPermitsAndWbsComeAsTreesFromTheServer() throws Exception {
        TestSupport.login(app, "zhangsan");
        call("getOrganize", callback);
        // The server's nodes nest through childArr, and tree prints their ids in that order.
        assertEquals("o1(o2(u1001),o3(u1004))", tree(answer(1).getJSONArray("result"), "id"));
        call("getPermit", callback);
        JSONObject permit = answer(2).getJSONArray("result").getJSONObject(0);
        // operids comes back as the list's string form, with brackets and commas.
        assertEquals(Arrays.asList("督办事项", "[add, edit, close]"),
                Arrays.asList(permit.getString("resname"), permit.getString("operids")));
        call("getProjectPartOfSection", "s1", callback);
        assertEquals("w1(w2,w3(w4))", tree(answer(3).getJSONArray("result"), "wbsid"));

        // After a logout and a login as another user, the permit request reaches the server again:
        // two successful permit calls in the log, so the first user's permits were not reused.
        call("userLogInfoExpired");
        TestSupport.login(app, "sunqi");
        call("getPermit", callback);
        answer(4);
        assertEquals(2, Collections.frequency(api.log(), "find/permit/list -> 1 成功"));

        // A token the server does not know makes the next request fail; after logging in again,
        // getPermit still goes to the server, for three successful calls in total.
        LoginResultBean unknown = ServiceUtil.getLoginResult(app);
        unknown.utoken = "unknown";
        ServiceUtil.saveLoginResult(app, unknown);
        call("getOrganize", callback);
        answer(5);
        TestSupport.login(app, "zhangsan");
        call("getPermit", callback);
        answer(6);
        assertEquals(3, Collections.frequency(api.log(), "find/permit/list -> 1 成功"));
    }

    @Test
    public void failuresAnswerEarlierTreesOrStatus0AndPermitsComeFromTheCache() throws Exception {
        TestSupport.login(app, "zhangsan");
        // With the token failing before anything was cached, each request answers its own failure
        // reason.
        api.advanceClock(2592001);
        call("getOrganize", callback);
        assertEquals("获取组织机构失败", answer(1).getString("reason"));
        call("getProjectPartOfSection", "s1", callback);
        assertEquals("获取工程分解结构失败", answer(2).getString("reason"));
        call("getPermit", callback);
        assertEquals("获取权限失败", answer(3).getString("reason"));

        TestSupport.login(app, "zhangsan");
        call("getOrganize", callback);
        // Kept as strings so they can be compared with the answers given once the token fails
        // again.
        String organisation = answer(4).toString();
        call("getProjectPartOfSection", "s1", callback);
        String wbs = answer(5).toString();
        call("getPermit", callback);
        String permit = answer(6).getJSONArray("result").get(0).toString();
        api.advanceClock(2592001);
        call("getOrganize", callback);
        // With the server failing, the earlier tree comes back unchanged.
        assertEquals(organisation, answer(7).toString());
        call("getProjectPartOfSection", "s1", callback);
        assertEquals(wbs, answer(8).toString());
        call("getPermit", callback);
        assertEquals(permit, answer(9).getJSONArray("result").get(0).toString());

        ServiceUtil.clearHlmcCache(app);
        assertNull(CacheManager.getInstance(app).getAsObject("cache_key_hlmc_organize"));
        assertNull(CacheManager.getInstance(app).getAsObject("cache_key_hlmc_permit"));
    }

    /** The system's media scanner, asked for the camera's output file: it keeps the file's URI. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Treats whatever arrives as arg as a file path and returns it as a file URI in
            // EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; the other operations answer null or
            // 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Clicks entry which in the latest list dialog, as a user choosing from the chooser, then
     * drains the main looper so the choice takes effect.
     */
    private void choose(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedPhotosAndFilesReachJsOrCancel() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // One photo and one text file in external storage, so the album and the file list each
        // offer one item to pick.
        photo(new File(storage, "Pictures/site.png"));
        new File(storage, "Documents").mkdirs();
        Files.write(new File(storage, "Documents/report.txt").toPath(), "日报".getBytes(StandardCharsets.UTF_8));

        call("pickImages", 3, callback);
        // Entry 1 of the chooser opens the album; the calls below use entry 2 for the file list, 0
        // for the camera and 3 to cancel.
        choose(1);
        FragmentShellActivity album = startedForResult(302, FragmentShellActivity.class);
        GridView grid = album.findViewById(R.id.gv_list);
        // Picks the first grid item; the next button then returns the selection.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        album.findViewById(R.id.tv_top_next).performClick();
        giveResult(album);
        JSONObject picked = answer(1).getJSONArray("result").getJSONObject(0);
        // The PNG comes back named .jpg, with its 40 by 30 size.
        assertEquals(Arrays.asList("site.jpg", 40, 30), Arrays.asList(picked.getString("filename"),
                picked.getInt("width"), picked.getInt("height")));

        call("pickImages", 3, callback);
        choose(2);
        FragmentShellActivity files = startedForResult(7758, FragmentShellActivity.class);
        GridView list = files.findViewById(R.id.gv_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        files.findViewById(R.id.tv_top_next).performClick();
        giveResult(files);
        JSONObject file = answer(2).getJSONArray("result").getJSONObject(0);
        assertEquals("report.txt", file.getString("filename"));
        // The file's content comes back Base64-encoded in data.
        assertEquals("日报", new String(Base64.decode(file.getString("data"), Base64.DEFAULT), StandardCharsets.UTF_8));

        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
        // Registers a camera activity that answers ACTION_IMAGE_CAPTURE, so the camera choice
        // finds something to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // Installs MediaScanner under MediaStore's authority, so provider calls to that authority
        // reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        call("pickImages", 3, callback);
        choose(0);
        ShadowActivity.IntentForResult shot = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(301, shot.requestCode);
        // Writes a photo where the page asked the camera to save it, as a camera app would.
        photo(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(page).receiveResult(shot.intent, Activity.RESULT_OK, null);
        JSONObject taken = answer(3).getJSONArray("result").getJSONObject(0);
        assertTrue(taken.getString("filename").endsWith("_R.jpg"));
        // The Base64 data decodes to exactly as many bytes as the file at path holds.
        assertEquals(new File(taken.getString("path")).length(), Base64.decode(taken.getString("data"), Base64.DEFAULT).length);

        call("pickImages", 3, callback);
        choose(3);
        // Cancelling answers with a reason instead of a result.
        assertEquals("取消", answer(4).getString("reason"));
    }

    @Test
    public void scannedQrCodeOpensItsPageOnceTheCameraIsAllowed() throws Exception {
        call("openZXQRCode");
        // Without the camera permission, the first call requests it with request code 101, and the
        // second shows the go-to-settings rationale.
        assertEquals(101, shadowOf(page).getLastRequestedPermission().requestCode);
        call("openZXQRCode");
        assertEquals(page.getString(R.string.go_settings_rationale),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        push("{}");
        showToScanner("http://127.0.0.1:18080/d/sv1");
        call("openZXQRCode");
        // The scanner reads the prepared QR image and returns its text, which the page then opens.
        giveResult(startedForResult(1121, ZxingScannerActivity.class));
        Intent jump = started();
        // A link to the test server's detail path opens JumpQRCodeFragment in the shell, with the
        // link in ZxingURL.
        assertEquals(JumpQRCodeFragment.class.getName(), jump.getStringExtra("fragname"));
        assertEquals("http://127.0.0.1:18080/d/sv1", jump.getBundleExtra("fragargs").getString("ZxingURL"));

        showToScanner("http://127.0.0.1:18080/share/app");
        call("openZXQRCode");
        giveResult(startedForResult(1121, ZxingScannerActivity.class));
        Intent view = started();
        // The share link is handed to the system as ACTION_VIEW instead.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:18080/share/app"), view.getData());
    }

    @Test
    public void attachmentIsDownloadedAndShownOrHandedOn() throws Exception {
        call("showAttachment", "{\"attachmentUrl\":\"\"}");
        // With an empty URL nothing is started, so started() returns null.
        assertNull(started());

        call("showAttachment", "{\"attachmentUrl\":\"http://127.0.0.1:18080/files/f1\",\"attachmentType\":\"txt\"}");
        FileDisplayActivity text = Robolectric.buildActivity(FileDisplayActivity.class, started()).setup().get();
        TextView content = text.findViewById(R.id.tv_content);
        // The text view shows a loading text until the download has been read in.
        TestSupport.idleUntil(() -> !"正在加载".contentEquals(content.getText()));
        assertEquals("桥梁基础施工说明：先放样，后开挖。", content.getText().toString());

        call("showAttachment", "{\"attachmentUrl\":\"http://127.0.0.1:18080/files/header/u1001.png\",\"attachmentType\":\"png\"}");
        FileDisplayActivity image = Robolectric.buildActivity(FileDisplayActivity.class, started()).setup().get();
        ImageView picture = image.findViewById(R.id.iv_image);
        // The image attachment counts as shown once the ImageView has a drawable.
        TestSupport.idleUntil(() -> picture.getDrawable() != null);

        call("showAttachment", "{\"attachmentUrl\":\"http://127.0.0.1:18080/files/f1\",\"attachmentType\":\"pdf\"}");
        FileDisplayActivity other = Robolectric.buildActivity(FileDisplayActivity.class, started()).setup().get();
        // The pdf type closes the display screen and hands the downloaded file in the cache
        // directory to a viewer.
        TestSupport.idleUntil(other::isFinishing);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(app.getCacheDir(), "files/f1")), view.getData());
    }

    @Test
    public void pageStateTellsWhetherTheMessageCentreOrChatIsOnTop() throws Exception {
        call("isMessageCenterOpen", callback);
        // With no running tasks, the module answers a reason instead of a result.
        assertEquals("当前没有打开的Activity", answer(1).getString("reason"));

        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, FragmentShellActivity.class);
        // Puts the shell activity on top of the only task, which makes the message-centre check
        // true while the chat check for that user id stays false.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        call("isMessageCenterOpen", callback);
        assertTrue(answer(2).getBoolean("result"));
        call("isChatingWithUser", "u1004", callback);
        assertFalse(answer(3).getBoolean("result"));
    }

    /** The avatar upload's ClearCache event: PersonalSetJobsTest.changesAvatar. */
    @Test
    public void noticesAndPushesReachJsAsEvents() throws Exception {
        // events() now reads this new page's context, and the whole list is compared below.
        page = Robolectric.buildActivity(MyReactActivity.class).setup().get();
        BroadcastReceiverTools.sendNoticeRNLoginBroadcastReceiver(app, "{\"uid\":\"u1001\"}");
        BroadcastReceiverTools.sendNoticeRNLogOutBroadcastReceiver(app);
        BroadcastReceiverTools.sendNoticeRNIMMessageBroadcastReceiver(app, "im");
        BroadcastReceiverTools.sendNoticeRNCMDMessageBroadcastReceiver(app, "cmd");
        BroadcastReceiverTools.sendNoticeRNPushMessageBroadcastReceiver(app, "push");
        // Delivers the five broadcasts before the push, so their events come first and in the
        // order they were sent.
        shadowOf(Looper.getMainLooper()).idle();
        push("{\"type\":\"notice\"}");
        assertEquals(Arrays.asList("UserLogin {\"uid\":\"u1001\"}", "UserLogout rndoLogout", "ReceiveIMMessage im",
                "ReceiveCMDMessage cmd", "ReceivePushMessage push", "ReceivePushNotification {\"type\":\"notice\"}"),
                events());
    }
}
