package com.veltarex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.veltarex.artemis04.R;
import com.veltarex.artemis04.common.RefreshBinder;
import com.veltarex.artemis04.dr._find.UPFind;
import com.veltarex.artemis04.dr._home.EngineeringStructureBean;
import com.veltarex.artemis04.dr._home.EngineeringStructureListBean;
import com.veltarex.artemis04.dr._home.OrganizationBean;
import com.veltarex.artemis04.dr._home.OrganizationListBean;
import com.veltarex.artemis04.dr._home.PermissionListBean;
import com.veltarex.artemis04.dr._home.PermitBean;
import com.veltarex.artemis04.ui._find.JumpQRCodeFragment;
import com.veltarex.artemis04.ui._home.BaseReactActivity;
import com.veltarex.artemis04.ui._message.MessageEvent;
import com.veltarex.artemis04.ui._showFile.FileDisplayActivity;
import com.veltarex.files.FilePicker;
import com.veltarex.files.FilePickerConfig;
import com.veltarex.photo.PhotoAlbumData;
import com.veltarex.photo.PhotoAlbumListFragment;
import com.veltarex.photo.PhotoData;
import com.veltarex.photo.PhotoUtils;
import com.veltarex.service.dr._html5.AndroidPageBean;
import com.veltarex.service.dr._html5.BroadcastReceiverTools;
import com.veltarex.service.dr._html5.WebViewJSBean;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.JsonElementBean;
import com.veltarex.service.util.ServiceUtil;
import com.veltarex.service.util.StringBean;
import com.veltarex.zxing.ZxingScannerActivity;

import de.greenrobot.event.EventBus;

import g.api.app.FragmentShellActivity;
import g.api.tools.FileUtils;
import g.api.tools.StringUtils;
import g.api.tools.cache.CacheManager;
import g.api.tools.ghttp.JsonWrappers;
import g.api.tools.permission.PermissionGroups;
import g.api.tools.permission.PermissionHelper;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the React context as an ActivityEventListener, so activity results the
 * context dispatches reach onActivityResult.
 */
public class ReactNativeManager extends ReactContextBaseJavaModule implements ActivityEventListener {

    /**
     * mPhotoTempFile is the camera's target file, set in toCamera; case 301 rebuilds it from the
     * path cached under CAMERAIMGPATHKEY instead of trusting the field.
     */
    private File mPhotoDir, mPhotoTempFile;
    /**
     * Host activity for permission checks, pickers and page launches; it is set by addRNActivity
     * to the newest registration, or by changeTopActivity to the first entry in map.
     */
    private static BaseReactActivity mFragmentActivity;
    private CacheManager mCache;
    /**
     * Single pending callback for answers that arrive in onActivityResult; each new login or
     * pickImages call replaces the earlier one.
     */
    private Callback mCallback;
    /**
     * Cache key under which toCamera stores the photo's absolute path, read back in
     * onActivityResult case 301.
     */
    private static final String CAMERAIMGPATHKEY = "cameraImgPath";
    /**
     * Registered React activities keyed by page name; LinkedHashMap keeps insertion order, which
     * changeTopActivity relies on to pick the earliest entry.
     */
    public static LinkedHashMap<String, Object> map = new LinkedHashMap<>();

    /**
     * Organization tree built on the first successful getOrganize and reused afterwards; null
     * until then.
     */
    private JSONArray organizeTree = null;
    /**
     * Maps a section id to its built WBS JSONArray, so each section's tree is built at most once
     * per module instance.
     */
    private HashMap engineeringStructureTreeMap = new HashMap();


    /**
     * Stores the context in the static field used by the static helpers, makes this the instance
     * getInstance returns, and subscribes to activity results.
     */
    public ReactNativeManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        sInstance = this;
        mContext.addActivityEventListener(this);
        mCache = CacheManager.getInstance(mContext);

    }

    private static ReactNativeManager sInstance;
    /**
     * Returns the most recently constructed module; only when none exists does it build one from
     * the static context.
     */
    public static ReactNativeManager getInstance() {
        if (sInstance == null)
            sInstance = new ReactNativeManager(mContext);
        return sInstance;
    }
    @Override
    public String getName() {
        // The name under which JavaScript finds this module in NativeModules.
        return "ReactNativeManager";
    }

    // 接收JS层传递回来的参数
    @ReactMethod
    public void callNativeMethod(String text) {
        // Shows the text from JavaScript as a short toast on the application context.
        Toast.makeText(getReactApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    // js调用原生方法的桥梁
    @ReactMethod
    public void closePage(String pageKey, final Callback callback) {
        // Looks up the activity registered under pageKey, moves mFragmentActivity to the first
        // registered activity, then calls onBackPressed on the UI thread, because React methods do
        // not run on the main thread.
        final Activity activity = (Activity) map.get(pageKey);
        changeTopActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }

    @ReactMethod
    public void postDataToPage(String pageKey, String data) {
        // Passes the data string on to native pages as a broadcast through the helper; pageKey
        // does not pick a receiver.
        BroadcastReceiverTools.sendWorkConfigBroadcastReceiver(mContext, data);
    }

    // js调用原生方法的桥梁
    @ReactMethod
    public void refreshEntrancePage(String pageKey) {
        // Posts events with codes 11 and 25 on the default EventBus; what each code does is up to
        // its subscribers.
        EventBus.getDefault().post(new MessageEvent(11, null, null));
        EventBus.getDefault().post(new MessageEvent(25, null, null));
    }


    /**
     * Takes the first key in insertion order, the earliest registered page, makes its activity the
     * host and stops at once; on an empty map the host is left as it was.
     */
    public void changeTopActivity(){
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String mapKey = (String) iterator.next();
            mFragmentActivity = (BaseReactActivity) map.get(mapKey);
            break;
        }
    }

    /**
     * 生成WBS数据(selectionid相同)
     *
     * @param selectionid selectionid
     * @param list        list
     * @return list
     */
    private List<EngineeringStructureBean> getSectionIdList(String selectionid,
                                                            List<EngineeringStructureBean> list) {

        // Keeps the items whose selectionid equals the given one, in their original order; an
        // empty result is returned when nothing matches.
        List<EngineeringStructureBean> sectionIdList = new ArrayList<EngineeringStructureBean>();
        for (EngineeringStructureBean item : list) {
            if (item.getSelectionid().equals(selectionid)) {
                sectionIdList.add(item);
            }
        }
        return sectionIdList;
    }

    /**
     * 获取用户登录信息
     *
     * @param callback callback
     */
    @ReactMethod
    public void getUserLoginInfo(Callback callback) {

        // Hands JavaScript the stored login JSON string exactly as ServiceUtil returns it.
        String userLoginStr = ServiceUtil.getLoginJson(getReactApplicationContext());
        callback.invoke(userLoginStr);

    }

    /**
     * 使用token登录
     *
     * @param callback callback
     */
    @ReactMethod
    public void updateTokenLogin(final Callback callback) {
        // Runs a token refresh; the base class's onDoSuccess and onFailure run first, then
        // JavaScript gets either the Gson form of the response or a StringBean with status "0" and
        // the failure message as reason.
        ServiceUtil.AutoLoginGsonCallBack loginCallBack = new ServiceUtil.AutoLoginGsonCallBack(mContext) {
            @Override
            protected void onDoSuccess(JsonElementBean result) {
                super.onDoSuccess(result);
                // 响应结果
                Gson gson = new Gson();
                String jsonElementBeanStr = gson.toJson(result);
                callback.invoke(jsonElementBeanStr);
            }

            @Override
            public void onFailure(String msg) {
                super.onFailure(msg);
                StringBean stringBean = new StringBean();
                stringBean.status = "0";
                stringBean.result = null;
                stringBean.reason = msg;
                Gson gson = new Gson();
                String jsonStrBean = gson.toJson(stringBean);
                callback.invoke(jsonStrBean);
            }
        };
        ServiceUtil.refreshLogin(mContext, loginCallBack);
    }

    /**
     * 跳转登录页
     *
     * @param callback callback
     */
    @ReactMethod
    public void login(final Callback callback) {

        // 登录页面跳转
        if (null != this.mCallback) {
            // Drops any earlier pending callback; only the newest login request is answered.
            this.mCallback = null;
        }

        // Kept so the login result can be delivered later, when the login screen returns, through
        // mCallback or getmCallBack.
        this.mCallback = callback;

        ServiceUtil.openLoginForResult(mFragmentActivity, null);

    }

    /**
     * Gives other native code the pending callback so it can answer JavaScript itself.
     */
    public Callback getmCallBack() {
        return this.mCallback;
    }

    /**
     * 处理数据子节点
     *
     * @throws JSONException
     */
    private void generateChildren(JSONObject curObj,
                                  String idCol, ArrayList<TreeNode> data) throws JSONException {
        // Precondition: data is sorted by parent id, so all children of one node sit next to each
        // other. getJSONArray throws JSONException if curObj carries no childArr array.
        String curId = curObj.getString(idCol);
        JSONArray childArr = curObj.getJSONArray("childArr");
        boolean meet = false;
        int i = 0;
        // The loop finds the first child, attaches it, fills in its own children from the same
        // list, then removes it so later scans get shorter.
        for (i = 0; i < data.size(); i++) {
            TreeNode item = data.get(i);
            String parentId = item.getParentId();
            // A null parent id compares as "", which avoids a NullPointerException and matches how
            // the sort ordered roots.
            parentId = (parentId == null ? "" : parentId);
            if (curId.compareTo(parentId) == 0) {
                meet = true;
                JSONObject obj = item.convertToJSONObject();
                childArr.put(obj);
                generateChildren(obj, idCol, data);
                // 子节点递归后列表可能已变化，重新定位当前节点
                int index = data.indexOf(item);
                data.remove(index);
                // 回退指针
                i = index - 1;
            } else {
                // 如果已处理过子节点了，且当前子节点又不匹配，那么退出。
                if (meet) {
                    // Since siblings are contiguous, the first non-match after a match means this
                    // node has no more children.
                    break;
                }
            }
        }
    }

    /**
     * 处理数据为树状结构
     *
     * @throws JSONException
     */
    private JSONArray generateTree(List<TreeNode> list,
                                   String idCol) throws JSONException {
        // 按照parentId 排序
        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object obj1, Object obj2) {
                // Sorts the caller's list in place by parent id using String.compareTo; null
                // becomes "", so null-parent roots sort ahead of every non-empty parent id.
                return compareByParentId((TreeNode) obj1,
                        (TreeNode) obj2);
            }

            public int compareByParentId(TreeNode first,
                                         TreeNode item) {
                String pid1 = first.getParentId();
                String pid2 = item.getParentId();
                pid1 = (pid1 == null ? "" : pid1);
                pid2 = (pid2 == null ? "" : pid2);
                return pid1.compareTo(pid2);
            }
        });

        // Only leading nodes whose parent id is actually null become roots; a node with an
        // empty-string parent id sorts among them but stops this loop. Nodes whose parent id
        // matches no node never appear in the result.
        JSONArray arr = new JSONArray();
        ArrayList<TreeNode> data = new ArrayList<>(list);
        // 处理根节点
        while (data.size() > 0) {
            TreeNode item = data.get(0);
            if (item.getParentId() == null) {
                arr.put(item.convertToJSONObject());
                data.remove(0);
            } else {
                break;
            }
        }

        // 处理子节点
        int i = 0;
        // arr holds only the roots; each call fills a root's subtree and removes the nodes it used
        // from data.
        for (i = 0; i < arr.length(); i++) {
            JSONObject obj = (JSONObject) arr.get(i);
            generateChildren(obj, idCol, data);
        }

        return arr;
    }

    /**
     * 工程部位（树状结构）
     *
     * @param selectionId selectionId
     * @param callback    callback
     */
    @ReactMethod
    public void getProjectPartOfSection(String selectionId, final Callback callback) {
        // 参数
        JsonWrappers.SafeJsonObject params = new JsonWrappers.SafeJsonObject();
        // Requests the full WBS list with empty params; MyGsonCallBack_WBS filters it by
        // selectionId, builds and caches the tree, then answers JavaScript.
        UPFind.getInstance().getSelectionWbsList(mContext, params,
                new MyGsonCallBack_WBS(mContext, selectionId, callback));
    }

    /**
     * 扫一扫
     */
    @ReactMethod
    public void openZXQRCode() {
        // Checks the camera permission against the host activity before launching the scanner.
        boolean cameraAccepted = PermissionHelper.hasPermissions(
                mFragmentActivity,
                PermissionGroups.CAMERA);
        if (cameraAccepted) {
            Intent i = new Intent(getReactApplicationContext(), ZxingScannerActivity.class);
            // Request code 1121 routes the scan result to onActivityResult, which opens the
            // scanned link.
            getReactApplicationContext().startActivityForResult(i, 1121, null);
        } else {

            // When permission is missing, either offers the settings screen (code 99) or asks for
            // it (code 101); the scanner is not started either way, so JavaScript has to call
            // again after the grant.
            if (PermissionHelper.somePermissionPermanentlyDenied(mFragmentActivity,
                    PermissionGroups.CAMERA)) {
                // 曾经拒绝过权限申请
                // 此处使用Dialog提示用户跳转至应用权限设置页面
                PermissionHelper.showSettingsDialog(mFragmentActivity,
                        mFragmentActivity.getString(R.string.go_settings_rationale),
                        "去设置", 99);
            } else {
                // 没有申请过权限
                // 此处进行权限申请
                PermissionHelper.requestPermissions(mFragmentActivity,
                        mContext.getString(R.string.message_permission_failed),
                        101,
                        PermissionGroups.CAMERA);
            }
        }
    }

    /**
     * 打开页面
     *
     * @param jsonStr  jsonStr
     * @param callback callback
     */
    @ReactMethod
    public void openNativePage(String jsonStr, Callback callback) {

        // Answered at once through its own callback; a pending result keeps this.mCallback.
        JSONObject obj = new JSONObject();
        // A null or empty jsonStr is answered with status 0 and no page is opened.
        if (!StringUtils.isEmpty(jsonStr)) {

            AndroidPageBean androidPageBean = new Gson().fromJson(jsonStr, AndroidPageBean.class);
            WebViewJSBean resultBean = androidPageBean.android;
            // If the page needs login and the user is not logged in, the login screen opens
            // instead of the page; the answer below still reports status 1.
            if (resultBean.needLogin && !ServiceUtil.isLoggedIn(getReactApplicationContext())) {
                // 登录页面
                ServiceUtil.openLogin(getReactApplicationContext());
            } else {
                // 页面跳转
                ServiceUtil.openPage(mFragmentActivity, resultBean);
            }

            try {
                obj.put("result", null);
                obj.put("status", 1);
                obj.put("reason", "成功");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            try {
                obj.put("result", null);
                obj.put("status", 0);
                obj.put("reason", "参数传递错误");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String jsonMsg = obj.toString();
        callback.invoke(jsonMsg);
    }

    @ReactMethod
    public void pickImages(int maximum,Callback callback) {
        // Stored before the picker opens so camera, album and file results can reach JavaScript;
        // without a host activity nothing is shown and the callback stays pending.
        this.mCallback = callback;
        if (mFragmentActivity != null) {
            mFragmentActivity.showMediaPicker(maximum, callback);
        }


    }

    /**
     * 获取组织机构
     *
     * @param callback callback
     */
    @ReactMethod
    public void getOrganize(final Callback callback) {
        // 参数
        JsonWrappers.SafeJsonObject params = new JsonWrappers.SafeJsonObject();

        // Empty params fetch the whole organization list; both success and failure answer through
        // callBackOrganize.
        UPFind.getInstance().getOrganizeList(mContext, params,
                new GsonCallBack<OrganizationListBean>(mContext) {
                    @Override
                    protected void onDoSuccess(OrganizationListBean result) {
                        // A null or empty response skips the cache and the tree build, so the
                        // answer falls back to any tree built earlier, or status 0.
                        if (result != null
                                && result.result != null
                                && result.result.size() > 0) {
                            // 接口请求成功
                            // 缓存组织结构
                            mCache.put("cache_key_hlmc_organize",
                                    result);
                            // The tree is built only once, so later fetches refresh the cache but
                            // not the tree sent to JavaScript.
                            if (organizeTree == null) {
                                // 列表list
                                List<OrganizationBean> list = result.result;

                                // 加载组织结构树状结构
                                try {
                                    // The raw List cast skips the generic check; the comparator in
                                    // generateTree casts each element to TreeNode, and the
                                    // in-place sort reorders result.result itself.
                                    organizeTree = generateTree((List) list, "id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        callBackOrganize(organizeTree, callback);
                    }

                    @Override
                    public void onFailure(String msg) {
                        super.onFailure(msg);
                        callBackOrganize(organizeTree, callback);
                    }
                });
    }

    /**
     * 组织机构数据返回js（原生获取组织）
     *
     * @param list              list
     * @param callback callback
     */
    private void callBackOrganize(JSONArray list,
                                  final Callback callback) {
        // Status 1 carries the tree; a null tree means no successful build yet and gives status 0.
        JSONObject obj = new JSONObject();
        try {
            if (null != list) {
                obj.put("result", list);
                obj.put("status", 1);
                obj.put("reason", "成功");
            } else {
                obj.put("result", null);
                obj.put("status", 0);
                obj.put("reason", "获取组织机构失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonMsg = obj.toString();
        callback.invoke(jsonMsg);
    }

    /**
     * 获取权限
     *
     * @param callback callback
     */
    @ReactMethod
    public void getPermit(final Callback callback) {
        // 权限缓存
        List<PermitBean> permitList = (List<PermitBean>) mCache.getAsObject("cache_key_hlmc_permit");

        if (permitList != null
                && permitList.size() > 0) {
            JSONArray list = new JSONArray();
            for (PermitBean item : permitList) {
                JSONObject obj = new JSONObject();
                try {
                    // operids here is the string kept in the cache, not the original list.
                    obj.put("resid", item.getResid());
                    obj.put("resname", item.getResname());
                    obj.put("restype", item.getRestype());
                    obj.put("operids", item.getOperids());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                list.put(obj);
            }
            callBackPermit(list, callback);
        } else {
            // 权限
            // 参数
            JsonWrappers.SafeJsonObject params = new JsonWrappers.SafeJsonObject();

            // Runs only on a cache miss; the response is turned both into JSON for JavaScript and
            // into PermitBeans for the cache.
            UPFind.getInstance().getPermitList(mContext, params,
                    new GsonCallBack<PermissionListBean>(mContext) {
                        @Override
                        protected void onDoSuccess(PermissionListBean result) {

                            // A successful but empty response still answers status 1 with an empty
                            // array and caches nothing, so the next call fetches again.
                            JSONArray list_permit = new JSONArray();

                                if (result != null
                                        && result.result != null
                                        && result.result.size() > 0) {
                                    List<PermitBean> permitListCache = new ArrayList<PermitBean>();

                                    for (PermissionListBean.DataBean item : result.result) {
                                        PermitBean bean = new PermitBean();
                                        bean.setResid(item.resid);
                                        bean.setResname(item.resname);
                                        bean.setRestype(item.restype);
                                        // The cache keeps operids as the list's toString form, or
                                        // "" when missing or empty, while the JSON sent now
                                        // carries the list object itself.
                                        if (item.operids != null
                                                && item.operids.size() > 0)
                                            bean.setOperids(item.operids.toString());
                                        else
                                            bean.setOperids("");

                                        JSONObject obj = new JSONObject();
                                        try {
                                            obj.put("resid", item.resid);
                                            obj.put("resname", item.resname);
                                            obj.put("restype", item.restype);
                                            obj.put("operids", item.operids);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        list_permit.put(obj);

                                        permitListCache.add(bean);

                                    }

                                    // Saved so later getPermit calls can be answered from the
                                    // cache.
                                    mCache.put("cache_key_hlmc_permit",
                                            (Serializable) permitListCache);
                                }
                                callBackPermit(list_permit, callback);
                        }

                        @Override
                        public void onFailure(String msg) {
                            super.onFailure(msg);
                            // A null list makes callBackPermit answer status 0.
                            JSONArray list_permit = null;
                            callBackPermit(list_permit, callback);
                        }
                    });
        }
    }

    /**
     * 权限数据返回js
     *
     * @param list              list
     * @param callback callback
     */
    private void callBackPermit(JSONArray list,
                                final Callback callback) {

        // Answered at once, so a pending login, photo or file result keeps its own mCallback.
        JSONObject obj = new JSONObject();
        try {
            // Status 1 with the array, even when it is empty; only a null list means failure.
            if (null != list) {
                obj.put("result", list);
                obj.put("status", 1);
                obj.put("reason", "成功");
            } else {
                obj.put("result", null);
                obj.put("status", 0);
                obj.put("reason", "获取权限失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonMsg = obj.toString();
        callback.invoke(jsonMsg);
    }

    public void nativeCallRn(String type, String json) {
        // Sends an event named type with the json string to JavaScript listeners through
        // RCTDeviceEventEmitter.
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(type, json);
    }

    /**
     * Set by the constructor; the static helpers and getInstance read it.
     */
    static ReactApplicationContext mContext;

    public static void nativeCallRN(String type, String json) {
        // Before any module exists the context is null and the event is silently dropped.
        if (mContext != null) {
            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(type, json);
        }

    }

    @ReactMethod
    public void showAttachment(String js) throws JSONException {
        // A string that is not JSON throws JSONException to the bridge; optString gives "" for
        // missing keys, so a missing URL opens nothing.
        JSONObject object = new JSONObject(js);
        String fileUrl = object.optString("attachmentUrl");
        String fileType = object.optString("attachmentType");
        if (!StringUtils.isEmpty(fileUrl)) {
            Intent intent = new Intent(mContext, FileDisplayActivity.class);
            intent.putExtra("path", fileUrl);
            intent.putExtra("type", fileType);
            // Needed because the activity is started from the application context rather than from
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }


    }

    @ReactMethod
    public void toChatPage(String userid, String username) {
        // These three navigation methods use React's current activity, not mFragmentActivity.
        RefreshBinder.startChat(getCurrentActivity(), userid, username, "", null, null, null, null, null);

    }

    @ReactMethod
    public void toSupervisionMattersDetail(String id) {
        RefreshBinder.openSupervisionMattersDetail(getCurrentActivity(), id);
    }

    @ReactMethod
    public void toUserMainPage(String userid, int usertype) {
        RefreshBinder.openUserMainPage(getCurrentActivity(), usertype, userid);

    }

    @Override
    public Map<String, Object> getConstants() {
        // Constants are read by JavaScript as fixed module values. Removing "/api/" turns a base
        // path like base/api/ into base.
        Map<String, Object> constants = new HashMap<>();

        constants.put("servePath", AppConfig.getServePath().replace("/api/", ""));
        constants.put("accessKey", AppConfig.getAccessKey());
        constants.put("secretKey", AppConfig.getSecretKey());
        constants.put("deviceId", AppConfig.getDeviceId());
        constants.put("coreServePath", AppConfig.getCoreServePath().replace("/api/", ""));

        constants.put("storeServePath", AppConfig.getStoreServePath().replace("/api/", ""));
        constants.put("appVersion", AppConfig.getAppVersion());
        constants.put("appName", AppConfig.getAppName());
        return constants;
    }

    /**
     * Registers the activity under its page name and makes it the host. Putting an existing name
     * again replaces the activity but keeps that key's original place in the order.
     */
    public static void addRNActivity(BaseReactActivity context, String name) {
        mFragmentActivity = context;
        map.put(name, context);

    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // Each case answers the pending mCallback if there is one; codes not listed here are
        // ignored.
        switch (requestCode) {
            case 301:
                // Any result other than RESULT_OK, such as the user backing out of the camera, is
                // reported as a cancel with status 0.
                if (resultCode == Activity.RESULT_OK) {
                    List<PhotoData> photoDatas = new ArrayList<PhotoData>();
                    if (mPhotoTempFile == null) {

                    }
                    CacheManager cache = CacheManager.getInstance(ReactNativeManager.mContext);
                    // The path comes from the cache written in toCamera, so this does not depend
                    // on the mPhotoTempFile field.
                    mPhotoTempFile = new File(cache.getAsString(CAMERAIMGPATHKEY));
                    // The file's length is read after capture, so it reflects the saved photo.
                    PhotoData data = new PhotoData(mPhotoTempFile.getAbsolutePath(), 301,
                            mPhotoTempFile.length(), true);
                    photoDatas.add(data);
                    PhotoAlbumData photoAlbumData = new PhotoAlbumData(photoDatas);
                    JSONObject obj = getPhotoObject(activity, photoAlbumData);
                    if (obj != null && mCallback != null) {
                        mCallback.invoke(obj.toString());
                    }
                } else {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("result", "");
                        object.put("status", 0);
                        object.put("reason", "取消");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    if (object != null && mCallback != null) {
                        mCallback.invoke(object.toString());
                    }
                }
                break;
            case 302:
                // A null intent counts as a cancel; an intent without extras answers nothing.
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        // The album screen returns its selection as a serialized PhotoAlbumData
                        // under this key.
                        PhotoAlbumData data = (PhotoAlbumData) bundle.getSerializable("PHOTO_SELECT_DATAS_STR");
                        JSONObject obj = getPhotoObject(activity, data);
                        if (obj != null && mCallback != null) {
                            mCallback.invoke(obj.toString());
                        }
                    }
                } else {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("result", "");
                        object.put("status", 0);
                        object.put("reason", "取消");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    if (object != null && mCallback != null) {
                        mCallback.invoke(object.toString());
                    }
                }
                break;
            case CHOOSEFILES:
                if (intent != null) {
                    // The picker returns the chosen file paths as a string list.
                    List<String> data = intent.getStringArrayListExtra(FilePickerConfig.RESULT_PATHS);
                    JSONObject obj = getFileObject(activity, data);
                    if (obj != null && mCallback != null) {
                        mCallback.invoke(obj.toString());
                    }
                } else {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("result", "");
                        object.put("status", 0);
                        object.put("reason", "取消");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    if (object != null && mCallback != null) {
                        mCallback.invoke(object.toString());
                    }
                }
                break;
            case 1160://网页登陆
                // Without the login-string extra nothing is answered; an empty string becomes a
                // status 0 cancel message.
                if (null != intent && intent.hasExtra("webview_js_login_string")) {
                    String loginString = intent
                            .getStringExtra("webview_js_login_string");
                    if (TextUtils.isEmpty(loginString)) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("result", null);
                            object.put("status", 0);
                            object.put("reason", "取消登陆");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loginString = object.toString();
                    }
                    if (mCallback != null) {
                        mCallback.invoke(loginString);
                    }
                }
                break;
            case 1121:
                if (intent != null) {
                    String result = intent.getStringExtra(ZxingScannerActivity.SCAN_RESULT);
                    if (!TextUtils.isEmpty(result)) {
                        URL url = null;
                        try {
                            // The scan text must parse as a URL; text without a protocol, such as
                            // a bare host name, throws MalformedURLException and is ignored, even
                            // though WEB_URL would match it.
                            url = new URL(result);
                            String path = url.getPath();
                            // Paths starting with /d/ open in the app through JumpQRCodeFragment
                            // with the full scanned string; other web URLs open in an external
                            // viewer.
                            if (path.startsWith("/d/")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("ZxingURL", result);
                                Intent jumpIntent = FragmentShellActivity.createIntent(mContext, JumpQRCodeFragment.class, bundle);
                                mFragmentActivity.startActivity(jumpIntent);
                            } else if (Patterns.WEB_URL.matcher(result).matches()) {
                                Uri uri = Uri.parse(result);
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                                mFragmentActivity.startActivity(viewIntent);
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     * For each non-null photo, prepares its path, then reads its data as a string, its size in
     * pixels, its file name and its path.
     */
    private JSONObject getPhotoObject(Activity activity, PhotoAlbumData d) {
        int photoSize = d != null ? d.datas.size() : 0;
        JSONArray list = new JSONArray();
        if (d != null && photoSize > 0) {
            for (int i = 0; i < photoSize; i++) {
                JSONObject obj = new JSONObject();
                PhotoData item = d.datas.get(i);
                if (item != null) {
                    String imgPath = RefreshBinder.prepareImagePath(activity, item.photoFilePath);
                    String imgData = StringUtils.getFileData(imgPath);
                    int imgWidth = PhotoUtils.getImageWidth(imgPath);
                    int imgHeight = PhotoUtils.getImageHeight(imgPath);
                    try {
                        obj.put("data", imgData);
                        obj.put("width", imgWidth);
                        obj.put("height", imgHeight);
                        obj.put("filename", FileUtils.getFileName(imgPath));
                        obj.put("path", imgPath);
                        list.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }

        JSONObject obj = new JSONObject();
        try {
            // list is never null here, so the answer always has status 1; with no photos the
            // result is an empty array.
            if (null != list) {
                obj.put("result", list);
                obj.put("status", 1);
                obj.put("reason", "成功");
            } else {
                obj.put("result", null);
                obj.put("status", 0);
                obj.put("reason", "获取图片失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;

    }

    /**
     * Same shape as getPhotoObject without width and height; a null or empty path list gives
     * status 1 with an empty array.
     */
    private JSONObject getFileObject(Activity activity, List<String> d) {
        int photoSize = d != null ? d.size() : 0;
        JSONArray list = new JSONArray();
        if (d != null && photoSize > 0) {
            for (int i = 0; i < photoSize; i++) {
                JSONObject obj = new JSONObject();
                String filePath = d.get(i);
                String imgData = StringUtils.getFileData(filePath);
                try {
                    obj.put("data", imgData);
                    obj.put("filename", FileUtils.getFileName(filePath));
                    obj.put("path", filePath);
                    list.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

        JSONObject obj = new JSONObject();
        try {
            if (null != list) {
                obj.put("result", list);
                obj.put("status", 1);
                obj.put("reason", "成功");
            } else {
                obj.put("result", null);
                obj.put("status", 0);
                obj.put("reason", "获取文件失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Only requestCode 9527 is handled. which 0 opens the camera, 1 the album, 2 the file picker,
     * and 3 cancels through the given callback; any other value does nothing.
     */
    public void onListItemSelected(int maxCounts, int which, int requestCode, Callback callback) {
        Bundle bundle = new Bundle();
        // The album starts with no preselection, and maxCounts is passed on as the selection
        // limit.
        bundle.putSerializable("PHOTO_SELECT_DATAS_STR", null);
        bundle.putInt("PHOTO_SELECT_TOTAL_NUM", maxCounts);
        if (requestCode == 9527) {
            switch (which) {
                case 0:
                    toCamera(bundle);
                    break;
                case 1:
                    toAlbum(bundle);
                    break;
                case 2:
                    toOpenFiles();
                    break;
                case 3:
                    JSONObject object = new JSONObject();
                    try {
                        object.put("result", "");
                        object.put("status", 0);
                        object.put("reason", "取消");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    if (object != null && callback != null) {
                        callback.invoke(object.toString());
                    }
                    break;
            }
        }


    }

    @SuppressLint("RestrictedApi")
    public void toCamera(Bundle bundle) {
        // The target is DCIM/Camera in public storage, named IMG_ plus the time as yyyyMMdd_HHmmss
        // plus _R.jpg, so two shots in the same second share a file name.
        mPhotoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        mPhotoTempFile = new File(mPhotoDir, "IMG_" + StringUtils.formatCurrentTime("yyyyMMdd_HHmmss") + "_R.jpg");
        CacheManager cache = CacheManager.getInstance(ReactNativeManager.mContext);
        // The path is cached before launch so case 301 can rebuild the file from it.
        cache.put(CAMERAIMGPATHKEY, mPhotoTempFile.getAbsolutePath());
        Intent cmIntent = PhotoUtils.createCameraIntent(mFragmentActivity, mPhotoTempFile);
        // If no camera intent can be built, nothing launches and JavaScript gets no answer.
        if (cmIntent != null) {
            mFragmentActivity.startActivityForResult(cmIntent, 301, bundle);
        }
    }

    @SuppressLint("RestrictedApi")
    public void toAlbum(Bundle bundle) {
        // The album list opens in FragmentShellActivity with the bundle; its selection returns
        // under request code 302.
        Intent albumIntent = FragmentShellActivity.createIntent(mFragmentActivity, PhotoAlbumListFragment.class, bundle);
        if (albumIntent != null) {
            mFragmentActivity.startActivityForResult(albumIntent, 302, bundle);
        }
    }

    /**
     * Request code that routes file picker results to the CHOOSEFILES case in onActivityResult.
     */
    private static final int CHOOSEFILES = 7758;

    @SuppressLint("RestrictedApi")
    public void toOpenFiles() {
        // Lets the user pick only text, Word, Excel and PDF files.
        new FilePicker().withActivity(mFragmentActivity).withRequestCode(CHOOSEFILES).withFileTypes(new String[]{".txt", ".doc",
                ".docx", ".xls", ".xlsx", ".pdf"}).start();
    }

    /**
     * 原生回调工程分解结构
     */
    private class MyGsonCallBack_WBS
            extends GsonCallBack<EngineeringStructureListBean> {

        /**
         * The section to filter by and the JavaScript callback for this one request.
         */
        private String sectionId;
        private Callback callback;

        public MyGsonCallBack_WBS(Context context,
                                  String sectionId, Callback callback) {
            super(context);
            this.sectionId = sectionId;
            this.callback = callback;
        }

        @Override
        protected void onDoSuccess(EngineeringStructureListBean result) {
            // A null or empty list skips caching and building, so callBackWbs answers with any
            // tree built earlier for this section.
            if (result.result != null
                    && result.result.size() > 0) {
                // 接口请求成功
                // 缓存工程分解结构
                mCache.put(
                        "cache_key_hlmc_selection_wbs",
                        result);
                JSONArray wbsTree = (JSONArray) engineeringStructureTreeMap.get(sectionId);
                // A section's tree is built once; later successes reuse it from the map.
                if (wbsTree == null) {
                    // 列表list
                    List<EngineeringStructureBean> source = result.result;
                    List<EngineeringStructureBean> list = null;
                    // With an empty section id no list is made, no tree is built and the answer
                    // has status 0.
                    if (!TextUtils.isEmpty(sectionId)
                            && source != null
                            && source.size() > 0) {
                        // 预览某一type 结构
                        list = getSectionIdList(sectionId, source);
                    }
                    // 加载树状结构
                    if (list != null) {
                        try {
                            // wbs
                            wbsTree = generateTree((List) list, "wbsid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only a built tree is stored, so a failed build is tried again on the
                        // next call.
                        if (wbsTree != null)
                            engineeringStructureTreeMap.put(sectionId, wbsTree);
                    }
                }
            }
            callBackWbs();
        }

        @Override
        public void onFailure(String msg) {
            super.onFailure(msg);
            callBackWbs();
        }

        /**
         * Answers JS with the section's tree; after a failure or an empty list, the one built before.
         */
        private void callBackWbs() {
            JSONArray wbsTree = (JSONArray) engineeringStructureTreeMap.get(sectionId);
            JSONObject obj = new JSONObject();
            try {
                if (null != wbsTree) {
                    obj.put("result", wbsTree);
                    obj.put("status", 1);
                    obj.put("reason", "成功");
                } else {
                    obj.put("result", null);
                    obj.put("status", 0);
                    obj.put("reason", "获取工程分解结构失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String jsonMsg = obj.toString();
            // Each request object holds its own callback, so overlapping requests for different
            // sections are all answered.
            callback.invoke(jsonMsg);
        }

    }

    @ReactMethod
    public void isChatingWithUser(String id, Callback callback) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the top task's top activity. On current Android versions getRunningTasks may
        // return only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            ComponentName componentName = runningTaskInfos.get(0).topActivity;
            // Compares only the top activity's class name with the chat activity; the answer is
            // always status 1, and result says whether it matched.
            if ("com.veltarex.artemis04.ui._message.MessageChatActivity".equals(componentName.getClassName())) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("result", true);
                    obj.put("status", 1);
                    obj.put("activity", componentName.getClassName());
                    obj.put("reason", "成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (obj != null && callback != null) {
                    callback.invoke(obj.toString());
                }
            } else {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("result", false);
                    obj.put("status", 1);
                    obj.put("activity", componentName.getClassName());
                    obj.put("reason", "成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (obj != null && callback != null) {
                    callback.invoke(obj.toString());
                }
            }
        } else {
            // With no running task, result is false and the reply has no activity name.
            JSONObject obj = new JSONObject();
            try {
                obj.put("result", false);
                obj.put("status", 1);
                obj.put("reason", "当前没有打开的Activity");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (obj != null && callback != null) {
                callback.invoke(obj.toString());
            }
        }
    }

    @ReactMethod
    public void isMessageCenterOpen(Callback callback) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            ComponentName componentName = runningTaskInfos.get(0).topActivity;
            // True whenever FragmentShellActivity is on top, whatever fragment it hosts.
            if ("g.api.app.FragmentShellActivity".equals(componentName.getClassName())) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("result", true);
                    obj.put("status", 1);
                    obj.put("activity", componentName.getClassName());
                    obj.put("reason", "成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (obj != null && callback != null) {
                    callback.invoke(obj.toString());
                }
            } else {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("result", false);
                    obj.put("status", 1);
                    obj.put("activity", componentName.getClassName());
                    obj.put("reason", "成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (obj != null && callback != null) {
                    callback.invoke(obj.toString());
                }
            }
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("result", false);
                obj.put("status", 1);
                obj.put("reason", "当前没有打开的Activity");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (obj != null && callback != null) {
                callback.invoke(obj.toString());
            }
        }
    }

    @ReactMethod
    public void userLogInfoExpired() {
        // Blanks the cached login JSON first, then clears the login result and runs the expiry
        // handling.
        CacheManager.getInstance(getReactApplicationContext()).put("user_login_json_string", "");
        ServiceUtil.clearLoginResult(getReactApplicationContext());
        ServiceUtil.handleLoginExpired(getReactApplicationContext());
    }


}
