/*
 * Shows a web page in a BridgeWebView. The page is either a URL from the launch intent, loaded
 * only if ServiceUtil accepts it, or an HTML fragment wrapped in a fixed page template. onCreate
 * reads the intent extras and builds the views. initViews then wires the title bar,
 * pull-to-refresh layout, JS tool and login/logout receivers to the web view, and ends with
 * autoRefresh. That refresh calls applyOptions, which does the actual load. When the page asks for
 * a file, the chrome client keeps its callback and a dialog offers camera or gallery.
 * onActivityResult then passes the captured or picked image Uri to that callback and clears it.
 */
package com.veltarex.service.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.veltarex.analytics.PageStatistics;
import com.veltarex.artemis04.R;
import com.veltarex.artemis04.common.RefreshBinder;
import com.veltarex.artemis04.ui.views.MyPTRRefreshLayout;
import com.veltarex.service.dr._html5.BroadcastReceiverTools;
import com.veltarex.service.dr._html5.LoginBroadcastReceiver;
import com.veltarex.service.dr._html5.LogoutBroadcastReceiver;
import com.veltarex.service.dr._html5.WebViewJSTool;
import com.veltarex.service.util.ServiceUtil;

import g.api.app.AbsBaseActivity;
import g.api.tools.FileUtils;
import g.api.tools.StringUtils;
import g.api.tools.gevent.GEvent;
import g.api.tools.gevent.GSubUIscriber;
import g.api.views.pull2refreshview.PtrFrameLayout;
import g.api.views.pull2refreshview.PtrHandler;

import java.io.File;

public class WebActivity extends AbsBaseActivity implements View.OnClickListener {
    /**
     * Filled from the launch intent. In loadUrlOrHtml a non-null pageUrl wins over pageData, and
     * an empty pageTitle lets the document's own title fill the title bar.
     */
    protected String pageUrl, pageData, pageTitle;
    protected ImageView backButton, closeButton, moreButton;
    protected TextView titleText;
    protected BridgeWebView webView;
    protected MyPTRRefreshLayout refreshLayout;
    //处理上传文件的回调方式
    ValueCallback<Uri> filePathCallback;
    /**
     * Set by onShowFileChooser. onActivityResult and the dialog's cancel listener pass it a value
     * and then null it, so each chooser request is answered once.
     */
    ValueCallback<Uri[]> filePathCallbackArray;
    /**
     * Given the title views and the web view in initViews. Its callback function receives the
     * strings returned for request codes 1160 and 1161.
     */
    private WebViewJSTool jsTool;
    //拍照
    String cameraImagePath;
    /**
     * Set by openCamera before the capture starts. onActivityResult reads it for request code 2,
     * so it has to hold until the camera activity returns.
     */
    Uri cameraImageUri;
    //选照片
    String compressImagePath = "";
    /**
     * Both receivers are created with the web view in initViews. onDestroy unregisters each only
     * when it is non-null, which covers the case where setup was skipped.
     */
    private LoginBroadcastReceiver loginReceiver;
    private LogoutBroadcastReceiver logoutReceiver;
    private RelativeLayout titleLayout;
    private LinearLayout webContainer;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        // Both the string results and the image results are handled only on RESULT_OK. Any other
        // result code leaves uri null, and the page's callback still receives that null below.
        if (resultCode == RESULT_OK) {
            //特殊处理部分
            switch (requestCode) {
                case 1160:// 登录接口
                    if (data != null && data.hasExtra("webview_js_login_string")) {
                        String jsStr = data.getStringExtra("webview_js_login_string");
                        if (!TextUtils.isEmpty(jsStr)) {
                            // The non-empty string extra goes to the callback held by jsTool.
                            jsTool.getmCallBackFunction().onCallBack(jsStr);
                        }
                    }
                    break;
                case 1161:
                    if (data != null && data.hasExtra("webview_js_chooseaddress_string")) {
                        String jsStr = data.getStringExtra("webview_js_chooseaddress_string");
                        if (!TextUtils.isEmpty(jsStr)) {
                            jsTool.getmCallBackFunction().onCallBack(jsStr);
                        }
                    }
                    break;
                default:
                    break;
            }
            //通过拍照或者相册选取, 需要特殊处理部分
            if (requestCode == 2) {// 拍照
                // The camera was told to write to this file. The file exists only if a photo was
                // really saved, so RESULT_OK without a file leaves uri null.
                File cameraFile = new File(cameraImageUri.getPath());
                if (cameraFile.exists()) {
                    // Registers the new photo in the media store before its Uri is given to the
                    // page.
                    saveCameraImageToGallery();
                    uri = cameraImageUri;
                }
            } else if (requestCode == 3) {// 相册
                // Yields the Uri of a compressed copy, or null when the pick is not a usable png
                // or jpg.
                uri = getPickedImageUri(data);
            }
        }
        // No picture (cancelled, not taken or not usable) reaches the page as null, which lets it
        // open its file chooser again.
        if (filePathCallbackArray != null) {
            filePathCallbackArray.onReceiveValue(uri == null ? null : new Uri[]{uri});
        } else if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri);
        }
        // Both fields are cleared after every result, cancelled ones included, so a later
        // unrelated result cannot reach an old callback.
        filePathCallbackArray = null;
        filePathCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass that returns true skips both intent reading and view setup.
        if (shouldSkipSetup()) return;
        readIntentExtras(getIntent());
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the web view and the page statistics get matching start and end
        // calls keyed by pageTitle.
        webView.onResume();
        PageStatistics.onPageStart(pageTitle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        PageStatistics.onPageEnd(pageTitle);
    }

    @Override
    protected void onDestroy() {
        // The receivers hold the web view, so they are unregistered before it is destroyed.
        if (logoutReceiver != null) BroadcastReceiverTools.unregisterLogoutBroadcastReceiver(this, logoutReceiver);
        if (loginReceiver != null) BroadcastReceiverTools.unregisterLoginBroadcastReceiver(this, loginReceiver);

        if (webView != null) {
            webView.destroy();
            // Nulled after destroy so later code sees no usable web view.
            webView = null;
        }
        super.onDestroy();
    }

    /*   页面重载 start     */
    protected boolean shouldSkipSetup() {
        // Default keeps the normal setup path.
        return false;
    }

    protected void readIntentExtras(Intent intent) {
        if (intent != null) {
            // Reads the extras "title", "url" and "data"; a missing extra leaves its field null.
            pageTitle = intent.getStringExtra("title");
            pageUrl = intent.getStringExtra("url");
            pageData = intent.getStringExtra("data");
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @SuppressWarnings("deprecation")
    protected void initViews() {
        setContentView(R.layout.service_activity_web);
        titleLayout = findViewById(R.id.web_layout_title);
        webContainer = findViewById(R.id.ll_webview);

        backButton = findViewById(R.id.iv_top_back);
        closeButton = findViewById(R.id.iv_top_close_all);
        titleText = findViewById(R.id.tv_top_title);
        // A null or empty title stays blank here until onReceivedTitle supplies the document
        // title.
        titleText.setText(pageTitle);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        moreButton = findViewById(R.id.iv_top_more);
        webView = findViewById(R.id.webView);
        refreshLayout = findViewById(R.id.ptr_refresh);
        RefreshBinder.bind(refreshLayout, this);
        //下拉刷新
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each refresh reloads from the current fields through applyOptions and
                // loadUrlOrHtml, creating a new chrome client each time.
                applyOptions(false, true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false means a pull gesture never starts a refresh, so the autoRefresh
                // call at the end of initViews is what loads the page.
                return false;
            }
        });
        // The tool gets its view references before JavaScript is enabled, so they are in place
        // before any page runs.
        jsTool = new WebViewJSTool(this);
        //设置jsbridge的一些变量
        jsTool.setTv_top_title(titleText);
        jsTool.setmIVTopMore(moreButton);
        jsTool.setmWebLayoutTitle(titleLayout);
        jsTool.setBridgeWebView(webView);
        if (webView != null) {
            WebSettings settings = webView.getSettings();

            if (settings != null) {
                settings.setDefaultTextEncodingName("utf-8");
                settings.setDomStorageEnabled(true);
                // LOAD_DEFAULT uses cached resources as their HTTP headers allow.
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                settings.setJavaScriptEnabled(true);
                settings.setDisplayZoomControls(false);
                settings.setBuiltInZoomControls(true);
                settings.setSupportZoom(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setBuiltInZoomControls(true);
                // A wide viewport with overview mode scales a desktop-width page to fit the screen
                // width.
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
                settings.setTextSize(WebSettings.TextSize.NORMAL);
                settings.setDefaultTextEncodingName("utf-8");
                // Below API 17 the platform WebView registers an object under this name, and
                // removing it keeps that object away from page scripts.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    webView.removeJavascriptInterface("searchBoxJavaBridge_");
                }
                //开启js 监听对象
                webView.addJavascriptInterface(createJsBridge(), "HeraApp");
            }
        }
        //注册广播
        logoutReceiver = new LogoutBroadcastReceiver(webView);
        // The receivers get the web view so broadcasts can act on the page shown here.
        loginReceiver = new LoginBroadcastReceiver(webView);
        BroadcastReceiverTools.registerLogoutBroadcastReceiver(this, logoutReceiver);
        BroadcastReceiverTools.registerLoginBroadcastReceiver(this, loginReceiver);
        // Triggers onRefreshBegin, so the first load starts only after everything above is wired.
        refreshLayout.autoRefresh();
    }

    @Override
    public void applyOptions(boolean toEdit, boolean isRefresh, int... showTips) {
        loadUrlOrHtml(pageUrl, pageData);
    }

    protected void loadUrlOrHtml(String pageUrl, String pageData) {
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title is used only when the intent gave no title.
                if (TextUtils.isEmpty(pageTitle)) titleText.setText(title);
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only a full load ends the refresh, with result state 100.
                if (newProgress == 100) {
                    refreshLayout.setResultState(100);
                    refreshLayout.refreshComplete();
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the app owns this request, so the stored
                // callback must later get a value or null.
                WebActivity.this.filePathCallbackArray = filePathCallback;
                showImagePickerDialog();
                return true;
            }
        };
        webView.setWebChromeClient(chromeClient);
        // A URL that isTrustedUrl rejects is never loaded; the layout only gets result state 103.
        if (pageUrl != null) {
            //检查信任的链接
            if (ServiceUtil.isTrustedUrl(pageUrl)) {
                webView.loadUrl(pageUrl);
            } else {
                refreshLayout.setResultState(103);
            }
            // Called as soon as loading starts; onProgressChanged ends the refresh again with
            // state 100 when progress reaches 100.
            refreshLayout.refreshComplete();
        } else if (pageData != null) {
            // pageData is joined in as markup inside the container div, so it renders as HTML. The
            // script caps each video's width at innerWidth minus 20, for example a 360px window
            // allows at most 340px.
            String html = "<!DOCTYPE html>\n" +
                    "                <html>\n" +
                    "                    <head>\n" +
                    "                        <meta charset='utf-8'>\n" +
                    "                        <meta name='viewport' content='initial-scale=1, maximum-scale=1, user-scalable=no, width=device-width'>\n" +
                    "                    </head>\n" +
                    "                    <body>\n" +
                    "                        <style type='text/css'>\n" +
                    "                            .news-container{\n" +
                    "                                width: 100%;\n" +
                    "                                font-size:15px;\n" +
                    "                            }\n" +
                    "                            .news-container p{\n" +
                    "                                display: block;\n" +
                    "                                margin: 5;\n" +
                    "                                -webkit-margin-before: 1em;\n" +
                    "                                -webkit-margin-after: 1em;\n" +
                    "                                -webkit-margin-start: 0px;\n" +
                    "                                -webkit-margin-end: 0px;\n" +
                    "                               text-align:'justify' !important\n" +
                    "                            }\n" +
                    "                            .news-container video{\n" +
                    "                                text-align: center;\n" +
                    "                                background:#000;\n" +
                    "                            }\n" +
                    "                            .news-container img{\n" +
                    "                                width: 100%;\n" +
                    "                                height:auto;\n" +
                    "                                text-align: center;\n" +
                    "                            }\n" +
                    "                        </style>\n" +
                    "                        <div class='news-container'>\n" +
                    pageData +
                    "                        </div>\n" +
                    "                        <script>\n" +
                    "                            var screenWidth = window.innerWidth-20;\n" +
                    "                            var _videos = document.getElementsByTagName('video');\n" +
                    "                            for(var i=0;i<_videos.length;i++){\n" +
                    "                                var _video = _videos[i];\n" +
                    "                                if(_video.width>screenWidth)_video.width = screenWidth;\n" +
                    "                            }\n" +
                    "                        </script>\n" +
                    "                    </body>\n" +
                    "                </html>";
            // No refreshComplete follows this load, so for pageData the refresh ends only through
            // onProgressChanged.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else {
            // With neither a URL nor data, nothing loads and the layout gets result state 101.
            refreshLayout.setResultState(101);
            refreshLayout.refreshComplete();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the activity only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            exitPage();
        }
    }

    protected void exitPage() {
        // Calls the superclass directly, skipping the history check in onBackPressed; the close
        // button uses this.
        super.onBackPressed();
    }
    /*   页面重载 end     */


    /*   JS typical start      */
    private Object createJsBridge() {
        // Methods marked JavascriptInterface are called on a WebView background thread, so Login
        // moves its work onto the UI thread.
        return new Object() {
            @JavascriptInterface
            public void Login() {
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The subscriber is created before openLoginWithEvent posts the Login
                            // event, so its result is caught.
                            new GSubUIscriber("Login", true) {
                                @Override
                                protected void onSucc(GEvent event) {
                                    super.onSucc(event);
                                    // The refresh token is placed between single quotes in the
                                    // call to the page's onHeraAppLoginSuccess function.
                                    webView.loadUrl("javascript: onHeraAppLoginSuccess('"
                                            + ServiceUtil.getLoginResult(WebActivity.this).reftoken
                                            + "')");
                                }

                                @Override
                                protected void onFail(GEvent event) {
                                    super.onFail(event);
                                    // Any failed login event reaches the page as this fixed
                                    // message.
                                    webView.loadUrl("javascript: onHeraAppLoginFailed('登录取消')");
                                }
                            };
                            ServiceUtil.openLoginWithEvent(WebActivity.this, new GEvent("Login"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Back goes through page history, while close leaves at once.
        switch (view.getId()) {
            case R.id.iv_top_back:
                onBackPressed();
                break;
            case R.id.iv_top_close_all:
                exitPage();
                break;
            default:
                break;
        }
    }
    /*   JS typical end   */


    /*    文件上传助手     start */
    public final boolean checkExternalStorage() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as available; read-only storage fails this check.
        boolean status = state.equals(Environment.MEDIA_MOUNTED);
        if (!status) {
            Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
        }
        return status;
    }

    protected final void showImagePickerDialog() {
        if (!checkExternalStorage()) return;
        final String[] IMAGE_PICKER_SELECT_DIALOGITEMS = {"拍照", "相册"};
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cases 0 and 1 follow the order of the item array, camera then gallery.
                switch (which) {
                    case 0:
                        openCamera();// 打开相机
                        break;
                    case 1:
                        openGallery();// 打开图库
                        break;
                }
                // Runs after the picker intent has started but before its result arrives, so
                // getPickedImageUri sees the full compressed-file path.
                compressImagePath = Environment.getExternalStorageDirectory().getPath() + "/fuiou_wmp/temp";
                new File(compressImagePath).mkdirs();
                compressImagePath = compressImagePath + File.separator
                        + "compress.jpg";
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setItems(IMAGE_PICKER_SELECT_DIALOGITEMS, listener);
        //Dialog cancel clicklistener
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A dismissed dialog answers the page with null, so it can ask again.
                if (filePathCallbackArray != null) {
                    filePathCallbackArray.onReceiveValue(null);
                    filePathCallbackArray = null;
                } else {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        });
        //dialog create and show
        builder.show();
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The millisecond timestamp gives each capture its own file name.
        cameraImagePath = Environment.getExternalStorageDirectory()
                .getPath() + "/fuiou_wmp/temp/" + System.currentTimeMillis() + ".jpg";
        File file = new File(cameraImagePath);
        if (!file.exists()) {
            // A new path needs its directory, and a file already at that path is removed so the
            // camera writes it fresh.
            file.getParentFile().mkdirs();
        } else if (file.exists()) {
            file.delete();
        }
        cameraImageUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        // Request code 2 is the branch in onActivityResult that checks for this file.
        startActivityForResult(intent, 2);
    }

    private void saveCameraImageToGallery() {
        File file = new File(cameraImagePath);
        insertImageToGallery(file);
    }

    private void insertImageToGallery(File file) {
        // Adds a media store row pointing at the file's absolute path, so the gallery indexes it
        // without copying it.
        ContentValues values = new ContentValues();
        // 存储拍照所得图片到系统媒体数据库
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    // 相册
    private void openGallery() {
        // Removes the previous compressed copy before a new pick replaces it.
        FileUtils.deleteFile(compressImagePath);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Opens a system chooser with no title; request code 3 routes the result to
        // getPickedImageUri.
        startActivityForResult(Intent.createChooser(intent, null), 3);
    }

    private Uri getPickedImageUri(Intent data) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Looks up the file path column for the content Uri the gallery returned; the activity
        // manages this cursor's lifecycle.
        Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
        Uri retUri = null;
        if (cursor != null) {
            // A document without a file path, or an empty answer, gives no path.
            int column_index = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            String picPath = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
            // 如果是选取图片，进行压缩处理
            if (picPath != null && (picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {
                // The compressed file always goes to compressImagePath, overwriting the last one.
                // The page receives this copy, not the original.
                File f = FileUtils.compressImage(picPath, compressImagePath);
                retUri = Uri.fromFile(f);
            } else {
                StringUtils.showToast(this, "上传的图片仅支持png或jpg格式");
            }
        } else {
            // A null cursor gives the same toast, and the method returns null.
            StringUtils.showToast(this, "上传的图片仅支持png或jpg格式");
        }
        return retUri;

    }
    /*    文件上传助手     end */
}
