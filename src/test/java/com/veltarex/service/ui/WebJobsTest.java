/*
 * Robolectric tests that drive WebActivity as a user and a page would. A page is opened through
 * RefreshBinder.openWebPage. The tests then act as the WebView: they fire its chrome client
 * callbacks, post bridge messages and invoke the injected JavaScript interfaces. They read back
 * the title bar, the refresh layout's result state and what the shadow WebView last loaded or
 * evaluated. Login flows run a real LoginActivity built from the intent WebActivity starts. The
 * upload test registers MediaStoreProvider under the media store authority, so camera and gallery
 * results can be fed back without a device.
 */
package com.veltarex.service.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.veltarex.TestSupport;
import com.veltarex.artemis04.R;
import com.veltarex.artemis04.common.RefreshBinder;
import com.veltarex.artemis04.ui.views.MyPTRRefreshLayout;
import com.veltarex.service.dr._html5.BroadcastReceiverTools;
import com.veltarex.service.dr._html5.H5Path;
import com.veltarex.service.util.ServiceUtil;
import com.veltarex.stub.server.ApiServer;
import com.veltarex.service.ui.views.XEditText;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    /**
     * The page path the tests expect WebActivity to load as given, in contrast with the outside
     * host in untrustedUrlDataAndNothing, which it does not load.
     */
    private static final String PAGE = H5Path.getUserAgreementPath();
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh stub server on the default port, and tearDown stops it, so
        // consecutive tests can start it again on the same port.
        api = ApiServer.start(ApiServer.DEFAULT_PORT);
        TestSupport.allowSounds();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /** Opens WebActivity the way RefreshBinder.openWebPage starts it. */
    private static WebActivity open(String title, String url) {
        // A throwaway host is needed because openWebPage starts WebActivity from an activity. The
        // shadow only records the started intent, and WebActivity is then built from that recorded
        // intent, so it sees exactly the extras openWebPage set.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshBinder.openWebPage(host, title, url);
        return Robolectric.buildActivity(WebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static ShadowWebView web(Activity activity) {
        // The layout's WebView is a BridgeWebView. Its shadow exposes the last loaded URL, the
        // evaluated scripts, the chrome client and the registered JavaScript interfaces.
        return shadowOf((BridgeWebView) activity.findViewById(R.id.webView));
    }

    private static int state(Activity activity) {
        // The tests compare this result state with 100, 101 and 103 after different load outcomes.
        return ((MyPTRRefreshLayout) activity.findViewById(R.id.ptr_refresh)).getResultState();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_top_title)).getText().toString();
    }

    private static void idle() {
        // Runs everything posted to the main looper, so bridge dispatch and result callbacks have
        // finished before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page calls a native handler: its bridge's message through the native entry point. */
    private static void pageCalls(Activity activity, String handler, String data, String callbackId) throws Exception {
        // Uses the bridge's own field names. A null data or callbackId leaves that key out,
        // because JSONObject.put with a null value removes the mapping.
        String message = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", callbackId).toString();
        ((BridgeWebView.JavascriptBridge) web(activity).getJavascriptInterface("WebViewJavascriptBridgeNative")).send(message);
        idle();
    }

    /** The user signs in on the login screen the intent opens; returns the screen once it has finished. */
    private static LoginActivity signIn(Intent intent) throws Exception {
        // setup() takes the screen through create, start and resume, so its fields exist before
        // they are filled.
        final LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((XEditText) screen.findViewById(R.id.xet_username)).getEditText().setText("zhangsan");
        ((XEditText) screen.findViewById(R.id.xet_password)).getEditText().setText("123456");
        screen.findViewById(R.id.bt_login).performClick();
        // Waits until the login screen finishes itself after a successful sign-in. The screen is
        // returned so callers can read its result code and result intent.
        TestSupport.idleUntil(screen::isFinishing);
        return screen;
    }

    @Test
    public void showsTrustedPageWithItsTitleAndGoesBack() {
        // A null title lets the title the page reports be shown; compare
        // untrustedUrlDataAndNothing, where a given title stays.
        WebActivity activity = open(null, PAGE);
        ShadowWebView web = web(activity);
        assertEquals(PAGE, web.getLastLoadedUrl());
        WebChromeClient chrome = web.getWebChromeClient();
        // The chrome client is called directly with a null WebView, standing in for the WebView's
        // own callbacks after a load.
        chrome.onReceivedTitle(null, "用户协议");
        // Progress reaching 100 is expected to set the refresh layout's result state to 100.
        chrome.onProgressChanged(null, 100);
        assertEquals("用户协议", title(activity));
        assertEquals(100, state(activity));

        // With history available, the back icon calls goBack once and keeps the screen open.
        // Without history, the back key finishes it.
        web.setCanGoBack(true);
        activity.findViewById(R.id.iv_top_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void untrustedUrlDataAndNothing() {
        WebActivity host = open("门户", "https://svcportal.example/news");
        assertEquals("https://svcportal.example/news", web(host).getLastLoadedUrl());
        web(host).getWebChromeClient().onReceivedTitle(null, "页面标题");
        // A title passed in by the caller wins over the one the page reports later.
        assertEquals("门户", title(host));

        WebActivity untrusted = open("外链", "http://elsewhere.test/x");
        // This host is never loaded: no URL reaches the WebView and the state is 103, yet the
        // close-all icon still finishes the screen.
        assertNull(web(untrusted).getLastLoadedUrl());
        assertEquals(103, state(untrusted));
        untrusted.findViewById(R.id.iv_top_close_all).performClick();
        assertTrue(untrusted.isFinishing());

        Intent intent = new Intent(host, WebActivity.class).putExtra("data", "<p>新闻正文</p>");
        WebActivity data = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // With a "data" extra instead of a URL, the HTML is wrapped in a news-container div and
        // passed to loadDataWithBaseURL.
        assertTrue(web(data).getLastLoadDataWithBaseURL().data.contains("<div class='news-container'>\n<p>新闻正文</p>"));

        WebActivity empty = Robolectric.buildActivity(WebActivity.class, new Intent(host, WebActivity.class)).setup().get();
        // With neither a URL nor data, the state is 101.
        assertEquals(101, state(empty));
    }

    @Test
    public void pageLoginSucceedsOrIsCancelled() throws Exception {
        WebActivity activity = open("页面", PAGE);
        Object heraApp = web(activity).getJavascriptInterface("HeraApp");
        // The page's script calls Login by name on the injected object, so the test does the same
        // through reflection.
        heraApp.getClass().getMethod("Login").invoke(heraApp);
        signIn(shadowOf(activity).getNextStartedActivity());
        idle();
        // The expected script is built from the token the sign-in stored, so the assertion ties
        // the page callback to that login result.
        String reftoken = ServiceUtil.getLoginResult(activity).reftoken;
        assertEquals("javascript: onHeraAppLoginSuccess('" + reftoken + "')", web(activity).getLastLoadedUrl());
        assertEquals(100, state(activity));

        // The second Login is cancelled: the user closes the screen without signing in, and the
        // page is told through onHeraAppLoginFailed.
        heraApp.getClass().getMethod("Login").invoke(heraApp);
        ActivityController<LoginActivity> screen =
                Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.iv_top_close).performClick();
        // The screen is taken through pause, stop and destroy as on a device, and the failure
        // script is checked only after that teardown.
        screen.pause().stop().destroy();
        idle();
        assertEquals("javascript: onHeraAppLoginFailed('登录取消')", web(activity).getLastLoadedUrl());
    }

    @Test
    public void bridgeJoinsPageToApp() throws Exception {
        WebActivity activity = open("页面", PAGE);
        ShadowWebView web = web(activity);
        // Three handlers act on the top bar. setTitle sets its text, showMoreButton "true" shows
        // the more icon, and showTitleBar "false" hides the whole title layout.
        pageCalls(activity, "setTitle", "新标题", null);
        pageCalls(activity, "showMoreButton", "true", null);
        pageCalls(activity, "showTitleBar", "false", null);
        assertEquals("新标题", title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_top_more).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.web_layout_title).getVisibility());

        // openNativePage joins path and className into the activity class to start, and copies
        // each entry of properties into an extra of the same name.
        pageCalls(activity, "openNativePage", "{\"className\":\"WebActivity\",\"path\":\"com.veltarex.service.ui\","
                + "\"properties\":{\"title\":\"详情\",\"url\":\"" + PAGE + "\"}}", null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("详情", page.getStringExtra("title"));
        assertEquals(PAGE, page.getStringExtra("url"));
        // With needLogin true and nobody signed in yet, the login screen starts in place of the
        // named page.
        pageCalls(activity, "openNativePage", "{\"needLogin\":true,\"className\":\"PersonalSetFragment\",\"path\":\"com.veltarex.service.ui\"}", null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        pageCalls(activity, "login", null, "js_7");
        // The bridge login is started for a result with request code 1160, and its callback id
        // js_7 is kept for the reply.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1160, login.requestCode);
        LoginActivity screen = signIn(login.intent);
        String reftoken = ServiceUtil.getLoginResult(activity).reftoken;
        // As soon as sign-in finishes, before any result is delivered, the page is already
        // notified by a loginNotice script carrying the token.
        assertTrue(web.getLastEvaluatedJavascript().contains("loginNotice"));
        assertTrue(web.getLastEvaluatedJavascript().contains(reftoken));
        // Delivering the login screen's result then answers the original bridge call: the
        // evaluated script holds callback id js_7 and the token.
        shadowOf(activity).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(web.getLastEvaluatedJavascript().contains("js_7"));
        assertTrue(web.getLastEvaluatedJavascript().contains(reftoken));

        // A logout broadcast reaching the activity produces a logoutNotice script for the page.
        BroadcastReceiverTools.sendLogoutBroadcastReceiver(activity);
        idle();
        assertTrue(web.getLastEvaluatedJavascript().contains("logoutNotice"));
    }

    /** The device's media store: scans the camera's file, keeps the gallery insert, answers a pick with its path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The path that query answers with. When it is null, the cursor has a single display-name
         * column holding null.
         */
        String picked;
        /**
         * The values of the last insert, read by the test to see which file path was saved to the
         * gallery.
         */
        ContentValues inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call, whatever the method, answers the same media URI under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row has exactly one value, so the caller's projection must have exactly one
            // column, because MatrixCursor rejects rows of any other length.
            MatrixCursor row = new MatrixCursor(picked == null ? new String[]{OpenableColumns.DISPLAY_NAME} : projection);
            row.addRow(new Object[]{picked});
            return row;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            return uri;
        }

        @Override
        public String getType(Uri uri) {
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

    /** The page's file input asks for a picture; the user picks an item of the choice; returns what the page gets (none yet: an empty array). */
    private static Uri[][] choose(WebActivity activity, int item) {
        // A one-slot holder lets the anonymous callback store its answer. It starts as an empty
        // array, so "not answered" differs from "answered with null".
        final Uri[][] got = {new Uri[0]};
        // The activity is expected to answer the file chooser with an AlertDialog listing the
        // choices.
        web(activity).getWebChromeClient().onShowFileChooser(null, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                got[0] = value;
            }
        }, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A negative item cancels the dialog instead of picking an entry. The tests use item 0 for
        // the camera and item 1 for the gallery.
        if (item < 0) {
            dialog.cancel();
        } else {
            dialog.getListView().performItemClick(null, item, item);
        }
        idle();
        return got;
    }

    private static void savePicture(String path, Bitmap.CompressFormat format) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A blank 20 by 20 bitmap compressed at quality 90 gives a non-empty file in the
            // requested format for the activity to read.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
    }

    @Test
    public void pageUploadsPicture() throws Exception {
        // Reports external storage as mounted for the whole test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registering under MediaStore.AUTHORITY routes the activity's media queries, inserts and
        // calls to this provider.
        MediaStoreProvider media = Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
        WebActivity activity = open("页面", PAGE);
        Uri[][] got = choose(activity, 0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The test writes the picture the camera app would, at the path the activity chose before
        // starting the capture.
        savePicture(activity.cameraImagePath, Bitmap.CompressFormat.JPEG);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // RESULT_OK with no data sends the page a file URI for the camera path. That path is also
        // inserted into the media store as DATA.
        assertArrayEquals(new Uri[]{Uri.fromFile(new File(activity.cameraImagePath))}, got[0]);
        assertEquals(activity.cameraImagePath, media.inserted.getAsString(MediaStore.Images.Media.DATA));

        File png = new File(activity.getCacheDir(), "picked.png");
        savePicture(png.getPath(), Bitmap.CompressFormat.PNG);
        media.picked = png.getPath();
        // One content URI serves every gallery case; only media.picked changes what the provider's
        // query returns for it.
        Intent pick = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
        got = choose(activity, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, gallery.requestCode);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, pick);
        // A PNG pick is sent on as a compressed JPEG under a temp folder, and that file is
        // non-empty.
        assertTrue(got[0][0].getPath().endsWith("/fuiou_wmp/temp/compress.jpg"));
        assertTrue(new File(got[0][0].getPath()).length() > 0);

        // A GIF path is rejected with a toast, and the page receives null.
        media.picked = "/sdcard/a.gif";
        got = choose(activity, 1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pick);
        assertNull(got[0]);
        assertEquals("上传的图片仅支持png或jpg格式", ShadowToast.getTextOfLatestToast());
        // A null path, a cancelled pick and a cancelled dialog each answer null. Null differs from
        // the initial empty array, so the callback did run.
        media.picked = null;
        got = choose(activity, 1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pick);
        assertNull(got[0]);
        got = choose(activity, 1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);

        got = choose(activity, -1);
        assertNull(got[0]);
    }
}
