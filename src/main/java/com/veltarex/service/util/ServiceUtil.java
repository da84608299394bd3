/*
 * Keeps the signed-in session in CacheManager under CACHE_LOGIN_DATA and builds the login flow
 * around it: saveLoginResult stamps the save time, isLoginValid compares that stamp with the
 * stored lifetime, and tryAutoLogin either reports success, refreshes tokens through refreshLogin
 * and AutoLoginGsonCallBack, or opens the login screen. The callbacks write the refreshed session
 * and the raw response back to the cache, which getLoginJson later returns to broadcast receivers.
 * Navigation helpers turn a WebViewJSBean or a JSON payload into an Activity or a
 * FragmentShellActivity page, with dispatchPushAction asking Rhino-evaluated JavaScript for
 * configuration through loadConfigsInfo and evalJsFunction. The remaining methods format image
 * options, status colors, organization names and JSON, or wrap PreferencesHelper.
 */
package com.veltarex.service.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.veltarex.artemis04.App;
import com.veltarex.artemis04.R;
import com.veltarex.artemis04.common.RefreshBinder;
import com.veltarex.artemis04.dr._home.OrganizationBean;
import com.veltarex.artemis04.dr._home.OrganizationListBean;
import com.veltarex.artemis04.dr._home.SupervisionMattersListBean;
import com.veltarex.artemis04.ui._message.MessageCenterFragment;
import com.veltarex.loading.LoadingDialogFragment;
import com.veltarex.sdl.util.FontUtil;
import com.veltarex.service.dr._html5.BroadcastReceiverTools;
import com.veltarex.service.dr._html5.ConfigsInfo;
import com.veltarex.service.dr._html5.ConfigsInfoList;
import com.veltarex.service.dr._html5.WebViewJSBean;
import com.veltarex.service.dr._member.LoginResultBean;
import com.veltarex.service.dr._member.UPMember;
import com.veltarex.service.dr._my.InfoCommonBean;
import com.veltarex.service.ui.LoginActivity;
import com.veltarex.service.ui.LoginFragment;

import g.api.app.FragmentShellActivity;
import g.api.tools.StringUtils;
import g.api.tools.cache.CacheManager;
import g.api.tools.cache.PreferencesHelper;
import g.api.tools.gevent.GEvent;
import g.api.tools.gevent.GEventStatus;
import g.api.tools.ghttp.HttpCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ServiceUtil {

    /**
     * Cache key for the serialized LoginResultBean; its presence alone is what isLoggedIn treats
     * as signed in, and clearLoginResult removes it.
     */
    public static final String CACHE_LOGIN_DATA = "USER_LOGIN_DATA";
    /**
     * Cache key for InfoCommonBean.ResultBean, written by CommonGsonCallBack and dropped by
     * handleLoginExpired.
     */
    public static final String CACHE_COMMON_DATA = "USER_COMMON_DATA";

    /**
     * Created when the class is initialized, so it is bound to the Looper of whichever thread
     * first touches ServiceUtil; openPage runs its work there.
     */
    private static Handler handler = new Handler();

    /**
     * Null context or bean makes this a no-op; otherwise the bean is stamped with the current time
     * in milliseconds so isLoginValid can later measure its age.
     */
    public static void saveLoginResult(Context context, LoginResultBean resultBean) {
        if (context != null && resultBean != null) {
            CacheManager cacheManager = CacheManager.getInstance(context);
            // This mutates the caller's bean before caching it, so timelogin is always the save
            // time, never a value from the server.
            resultBean.timelogin = Calendar.getInstance().getTimeInMillis();
            cacheManager.put(CACHE_LOGIN_DATA, resultBean);
        }
    }

    public static void clearLoginResult(Context context) {
        if (context != null) {
            CacheManager cacheManager = CacheManager.getInstance(context);
            cacheManager.remove(CACHE_LOGIN_DATA);
        }
    }

    /**
     * Never returns null: callers that read fields such as utoken get an empty bean when nothing
     * is cached or context is null.
     */
    public static LoginResultBean getLoginResult(Context context) {
        LoginResultBean loginResult = readLoginResult(context);
        return loginResult == null ? new LoginResultBean() : loginResult;
    }

    /**
     * Returns null for a null context or a missing cache entry; the cast assumes the entry was
     * written by saveLoginResult.
     */
    private static LoginResultBean readLoginResult(Context context) {
        if (context == null) {
            return null;
        }
        CacheManager cacheManager = CacheManager.getInstance(context);
        return (LoginResultBean) cacheManager.getAsObject(CACHE_LOGIN_DATA);
    }

    /**
     * Only checks that a login record exists, not whether it has expired; use isLoginValid for the
     * lifetime check.
     */
    public static boolean isLoggedIn(Context context) {
        return readLoginResult(context) != null;
    }

    /**
     * timelife is in seconds and timelogin in milliseconds, hence the factor 1000; e.g. timelogin
     * 1,000,000 with timelife 3600 stays valid while now is below 3,601,000.
     */
    private static boolean isLoginValid(Context context) {
        if (context != null) {
            LoginResultBean loginResult = readLoginResult(context);
            if (loginResult != null && Calendar.getInstance().getTimeInMillis() - loginResult.timelogin < 1000L * loginResult.timelife) {
                return true;
            }
        }
        return false;
    }

    public static void saveCommonResult(Context context, InfoCommonBean.ResultBean resultBean) {
        if (context != null && resultBean != null) {
            CacheManager cacheManager = CacheManager.getInstance(context);
            cacheManager.put(CACHE_COMMON_DATA, resultBean);
        }
    }

    public static void clearCommonResult(Context context) {
        if (context != null) {
            CacheManager cacheManager = CacheManager.getInstance(context);
            cacheManager.remove(CACHE_COMMON_DATA);
        }
    }

    /**
     * Returns the state before any action, so a false result means the login screen has just been
     * launched and the caller should stop; an expired record still counts as logged in.
     */
    public static boolean ensureLoggedIn(Context context) {
        boolean loggedIn = isLoggedIn(context);
        if (!loggedIn) {
            openLogin(context);
        }
        return loggedIn;
    }

    /**
     * 尝试发起自动登录
     *
     * @param context
     */
    public static boolean tryAutoLogin(final Context context, final GEvent event) {
        // Three outcomes: cached and within lifetime posts SUCC and returns true; cached but
        // expired posts WAIT and refreshes; nothing cached opens login carrying the event.
        if (isLoggedIn(context)) {
            if (isLoginValid(context)) {

                event.postWithType(GEventStatus.SUCC);
                return true;
            }

            // WAIT is posted immediately so listeners update before the network call, and again
            // from onStart once the request actually begins.
            event.postWithType(GEventStatus.WAIT);
            // The anonymous callback calls super first so the session is saved before SUCC is
            // posted; listeners reacting to SUCC can therefore read the new login.
            refreshLogin(context, new AutoLoginGsonCallBack(context) {
                @Override
                public void onStart() {
                    super.onStart();
                    event.postWithType(GEventStatus.WAIT);
                }

                @Override
                protected void onDoSuccess(JsonElementBean json) {
                    super.onDoSuccess(json);
                    event.postWithType(GEventStatus.SUCC);
                }

                @Override
                public void onFailure(String strMsg) {
                    super.onFailure(strMsg);
                    event.postWithType(GEventStatus.FAIL);
                }
            });
        } else {
            openLoginWithEvent(context, event);
        }
        // Reached for both the refresh and the login-screen paths, so a false return means the
        // outcome will only arrive later through the event.
        return false;
    }

    /**
     * Drops the cached contacts, organization, permission and WBS selection data;
     * filterOrganizations falls back to the organization entry removed here.
     */
    public static void clearHlmcCache(final Context context) {
        CacheManager cacheManager = CacheManager.getInstance(context);
        cacheManager.remove("cache_key_hlmc_contacts");
        cacheManager.remove("cache_key_hlmc_organize");
        cacheManager.remove("cache_key_hlmc_permit");
        cacheManager.remove("cache_key_hlmc_selection_wbs");
    }

    /**
     * @param activity
     * @param fragment
     */
    public static void openLoginForResult(Activity activity, Fragment fragment) {
        // The bundle is empty, so the login screen opens without an EVENT and the result comes
        // back through onActivityResult with request code 1160.
        Bundle bundle = new Bundle();
        final Context context;
        // The activity is preferred as the Context, but when both are given the fragment starts
        // the request below so its own onActivityResult receives it.
        if (activity != null) {
            context = activity;
        } else if (fragment != null) {
            context = fragment.getContext();
        } else {
            context = null;
        }
        Intent intent = LoginActivity.buildIntent(context, LoginFragment.class, bundle);
        if (intent != null) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, 1160);
            } else if (activity != null) {
                activity.startActivityForResult(intent, 1160);

                // The slide-in transition is only applied on the activity path; the fragment path
                // uses the default animation.
                activity.overridePendingTransition(R.anim.push_bottom_in_350, R.anim.push_null_350);
            }
        }
    }

    public static void openLogin(final Context context) {
        // Same as openLoginWithEvent without an event, so nobody is notified when login finishes.
        openLoginWithEvent(context, null);
    }

    public static void openLoginWithEvent(final Context context, final GEvent event) {
        Bundle bundle = new Bundle();
        if (event != null) {
            // The event travels to LoginFragment inside the bundle as a Serializable, which is how
            // tryAutoLogin's listener learns the result of a manual login.
            bundle.putSerializable("EVENT", event);
        }
        Intent intent = LoginActivity.buildIntent(context, LoginFragment.class, bundle);
        // NEW_TASK lets this start from a non-Activity context such as the application or a
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent != null) {
            context.startActivity(intent);

            // Transitions only apply to an Activity context; other contexts start the login screen
            // with the default animation.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.push_bottom_in_350, R.anim.push_null_350);
            }
        }
    }

    /**
     * 登录过期：清除登录信息和用户的缓存，通知页面和RN退出登录，打开登录页
     */
    public static void handleLoginExpired(Context context) {
        // Caches are cleared before the broadcasts, so any receiver that calls isLoggedIn or
        // getLoginJson already sees the logged-out state.
        clearLoginResult(context);
        clearCommonResult(context);
        clearHlmcCache(context);
        BroadcastReceiverTools.sendLogoutBroadcastReceiver(context);
        BroadcastReceiverTools.sendNoticeRNLogOutBroadcastReceiver(context);
        openLogin(context);
    }

    /**
     * 刷新Token
     *
     * @param context
     */
    public static void refreshLogin(final Context context, final AutoLoginGsonCallBack autologinCallBack) {
        // Does nothing when no login is cached, in which case the callback is never invoked;
        // tryAutoLogin only calls this after its own isLoggedIn check.
        if (isLoggedIn(context)) {
            LoginResultBean resultBean = ServiceUtil.getLoginResult(context);
            PreferencesHelper preferences = new PreferencesHelper(context);
            // The device id defaults to an empty string when it was never stored.
            String deviceId = preferences.getString("ALIDEVICEID", "");
            UPMember.getInstance().loginrefresh(resultBean.utoken, resultBean.reftoken, deviceId, autologinCallBack);
        }
    }

    /**
     * A null url leaves the ImageView untouched; failures show the default header image.
     */
    public static void displayRoundedImage(ImageView imageView, String url, int radiusInPixels, final boolean isLogo) {
        if (url != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()//
                    .showImageOnLoading(new ColorDrawable(Color.TRANSPARENT))//
                    .showImageOnFail(R.mipmap.ic_default_header)//
                    .cacheInMemory(isLogo)//
                    .cacheOnDisk(true)//
                    .displayer(new RoundedBitmapDisplayer(radiusInPixels))//
                    .bitmapConfig(url.endsWith(".png") ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565)//
                    .build();// Build display options from configuration
            ImageLoader.getInstance().displayImage(url, imageView, options);
        }
    }

    /**
     * Always decodes in RGB_565; call buildDisplayOptionsWithConfig with highColor true when
     * transparency or full color depth is needed.
     */
    public static DisplayImageOptions buildDisplayOptions(final int defaultImageResId, BitmapDisplayer displayer,
                                                          final boolean isImageCacheInMemory) {
        return buildDisplayOptionsWithConfig(defaultImageResId, displayer, isImageCacheInMemory, false);
    }

    public static DisplayImageOptions buildDisplayOptionsWithConfig(final int defaultImageResId,
                                                                    BitmapDisplayer displayer, final boolean isImageCacheInMemory, final boolean highColor) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // -1 means no placeholder: loading, failed and empty-uri states then show nothing instead
        // of the given resource.
        if (defaultImageResId != -1) {
            builder.showImageOnLoading(defaultImageResId);
            builder.showImageOnFail(defaultImageResId);
            builder.showImageForEmptyUri(defaultImageResId);
        }
        builder.cacheInMemory(isImageCacheInMemory);
        builder.cacheOnDisk(true);
        // Honours EXIF orientation, so photos taken in portrait are not shown rotated.
        builder.considerExifParams(true);
        builder.bitmapConfig(highColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        // A null displayer keeps the library's default displayer.
        if (displayer != null) {
            builder.displayer(displayer);
        }
        return builder.build();
    }

    /**
     * Handles the token-refresh response: with a Fragment it shows a loading dialog and finishes
     * that fragment's activity on success; with a plain Context it only saves the session.
     */
    public static class AutoLoginGsonCallBack extends GsonCallBack<JsonElementBean> {


        /**
         * Held only for callers through the getter and setter; no method shown here invokes it.
         */
        protected HttpCallBack holdCallBack;
        private Fragment fragment;

        /**
         * fragment.getActivity() is read at construction, so the fragment must already be
         * attached.
         */
        public AutoLoginGsonCallBack(Fragment fragment) {
            super(fragment.getActivity());
            this.fragment = fragment;
        }

        public AutoLoginGsonCallBack(Context context) {
            super(context);
        }

        @Override
        public void onStart() {
            super.onStart();
            // The dialog needs a FragmentManager, which only the Fragment constructor provides.
            if (fragment != null) {
                showLoading(LoadingDialogFragment.newInstance("正在更新数据"), fragment.getFragmentManager());
            }
        }

        @Override
        protected void onDoSuccess(JsonElementBean json) {
            dismissLoading();

            // json.result carries the login payload; saveLoginResult stamps it with the current
            // time, restarting the lifetime that isLoginValid checks.
            LoginResultBean bean = new Gson().fromJson(json.result, LoginResultBean.class);
            saveLoginResult(context, bean);
            // The whole response, not just result, is cached as a string; getLoginJson returns it
            // verbatim while the session is valid.
            CacheManager.getInstance(context).put("user_login_json_string", new Gson().toJson(json));
            App.onUserDataChanged(true);
            // Runs after saving on purpose: getLoginJson checks isLoginValid, so calling it
            // earlier would broadcast the not-logged-in fallback.
            BroadcastReceiverTools.sendNoticeRNLoginBroadcastReceiver(getContext(), ServiceUtil.getLoginJson(context));
            if (fragment != null && fragment.getActivity() != null) {
                //如果是fragment进行的登录操作 那么登录成功后finish
                fragment.getActivity().finish();
            }
        }

        public HttpCallBack getHoldCallBack() {
            return holdCallBack;
        }

        public void setHoldCallBack(HttpCallBack holdCallBack) {
            this.holdCallBack = holdCallBack;
        }
    }

    /**
     * Same loading behaviour as AutoLoginGsonCallBack, but success only dismisses the dialog and
     * stores nothing.
     */
    public static class ImageCodeGsonCallBack extends GsonCallBack<JsonElementBean> {


        protected HttpCallBack holdCallBack;
        private Fragment fragment;

        public ImageCodeGsonCallBack(Fragment fragment) {
            super(fragment.getActivity());
            this.fragment = fragment;
        }

        public ImageCodeGsonCallBack(Context context) {
            super(context);
        }

        @Override
        public void onStart() {
            super.onStart();
            if (fragment != null) {
                showLoading(LoadingDialogFragment.newInstance("正在更新数据"), fragment.getFragmentManager());
            }
        }

        @Override
        protected void onDoSuccess(JsonElementBean json) {
            dismissLoading();
        }

        public HttpCallBack getHoldCallBack() {
            return holdCallBack;
        }

        public void setHoldCallBack(HttpCallBack holdCallBack) {
            this.holdCallBack = holdCallBack;
        }
    }

    /**
     * Saves the common user data and reports it with onUserDataChanged(false), whereas a login
     * refresh reports true.
     */
    public static class CommonGsonCallBack extends GsonCallBack<InfoCommonBean> {
        public CommonGsonCallBack(Context context) {
            super(context);
        }

        @Override
        protected void onDoSuccess(InfoCommonBean json) {
            // A missing result leaves the previously cached common data in place and sends no
            // change notification.
            if (json.result != null) {
                saveCommonResult(context, json.result);
                App.onUserDataChanged(false);
            }
        }
    }

    /**
     * Returns the cached raw login response only when a record exists, is within its lifetime and
     * the stored string is non-empty; any other case yields a JSON object with status "0", empty
     * result and a reason saying not logged in.
     */
    public static String getLoginJson(Context context) {
        CacheManager cacheManager = CacheManager.getInstance(context);
        String jsonStr;
        if (ServiceUtil.isLoggedIn(context) && ServiceUtil.isLoginValid(context) && !TextUtils.isEmpty(cacheManager.getAsString("user_login_json_string"))) {
            jsonStr = cacheManager.getAsString("user_login_json_string");
        } else {
            StringBean bean = new StringBean();
            bean.status = "0";
            bean.result = "";
            bean.reason = "未登录";
            jsonStr = new Gson().toJson(bean);
        }
        return jsonStr;
    }


    public static void openPage(final FragmentActivity activity, final WebViewJSBean bean) {
        // Posting defers the work to the handler's Looper, so the caller returns before the page
        // starts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An empty className opens nothing; the full class name is path plus a dot plus
                // className.
                if (!TextUtils.isEmpty(bean.className)) {

                    String classStr = bean.path + "." + bean.className;
                    try {
                        Intent intent = null;
                        // Checked in this order, so a name containing both words takes the
                        // Activity path.
                        if (bean.className.contains("Activity")) {
                            intent = new Intent();
                            // The target is resolved by name inside this app's package; an unknown
                            // class makes startActivity throw, which the catch below logs.
                            intent.setClassName(activity.getPackageName(), classStr);

                            if (bean.properties != null) {
                                if (!TextUtils.isEmpty(bean.properties.USER_ID)) {
                                    intent.putExtra("USER_ID", bean.properties.USER_ID);
                                }
                                if (!TextUtils.isEmpty(bean.properties.user_nickName)) {
                                    intent.putExtra("USER_NICKNAME", bean.properties.user_nickName);
                                }
                                if (!TextUtils.isEmpty(bean.properties.user_header)) {
                                    intent.putExtra("USER_HEADER", bean.properties.user_header);
                                }
                                if (!TextUtils.isEmpty(bean.properties.title)) {
                                    intent.putExtra("title", bean.properties.title);
                                }
                                if (!TextUtils.isEmpty(bean.properties.url)) {
                                    intent.putExtra("url", bean.properties.url);
                                }
                                if (!TextUtils.isEmpty(bean.properties.newsid)) {
                                    intent.putExtra("newsid", bean.properties.newsid);
                                }

                                // isSingleSelect is only added when true, so the receiver must
                                // default to false; isHideNewHeader below is always written.
                                if (bean.properties.isSingleSelect) {
                                    intent.putExtra("isSingleSelect", bean.properties.isSingleSelect);
                                }

                                if (!TextUtils.isEmpty(bean.properties.id)) {
                                    intent.putExtra("id", bean.properties.id);
                                }

                                intent.putExtra("isHideNewHeader", bean.properties.isHideNewHeader);
                            }
                        } else if (bean.className.contains("Fragment")) {

                            Bundle bundle = new Bundle();
                            // Class.forName throws ClassNotFoundException for a bad path or name;
                            // it is caught and logged, and nothing opens.
                            Class<?> tagFragmentClass = Class.forName(classStr);
                            if (bean.properties != null) {
                                if (!TextUtils.isEmpty(bean.properties.USER_ID)) {
                                    bundle.putString("USER_ID", bean.properties.USER_ID);
                                }
                                if (!TextUtils.isEmpty(bean.properties.user_nickName)) {
                                    bundle.putString("USER_NICKNAME", bean.properties.user_nickName);
                                }
                                if (!TextUtils.isEmpty(bean.properties.user_header)) {
                                    bundle.putString("USER_HEADER", bean.properties.user_header);
                                }
                                if (!TextUtils.isEmpty(bean.properties.title)) {
                                    bundle.putString("title", bean.properties.title);
                                }
                                if (!TextUtils.isEmpty(bean.properties.url)) {
                                    bundle.putString("url", bean.properties.url);
                                }

                                if (!TextUtils.isEmpty(bean.properties.newsid)) {
                                    bundle.putString("newsid", bean.properties.newsid);
                                }

                                if (bean.properties.isSingleSelect) {
                                    bundle.putBoolean("isSingleSelect", bean.properties.isSingleSelect);
                                }

                                if (!TextUtils.isEmpty(bean.properties.id)) {
                                    bundle.putString("id", bean.properties.id);
                                }

                                bundle.putBoolean("isHideNewHeader", bean.properties.isHideNewHeader);
                            }
                            intent = FragmentShellActivity.createIntent(activity, tagFragmentClass, bundle);
                        }
                        // When className contains neither word, intent is still null here and the
                        // resulting exception is caught and logged below.
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Logger.e("openPage===" + e.toString());
                    }
                }
            }
        });


    }


    /**
     * Returns true for any file: URL, or for an http-style URL whose host equals a listed domain
     * or ends with a dot plus that domain; empty input returns false.
     */
    public static boolean isTrustedUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return true;
            }

            // A listed domain itself or one of its subdomains.
            String host = String.valueOf(uri.getHost()).toLowerCase(Locale.US);
            for (String domain : new String[]{"amazonaws.com", "amazonaws.com.cn", "filedrop.example",
                    "svcportal.example", "corpsite.example", "corpsite-cn.example", "corpsite-global.example"}) {
                // The leading dot stops lookalikes: a host like "x.corpsite.example" matches, but
                // "xcorpsite.example" does not.
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Uses the default locale, and a new SimpleDateFormat per call, so it can be called from any
     * thread.
     */
    public static String formatCurrentDate(String formatString) {
        return new SimpleDateFormat(formatString).format(new Date());
    }

    /**
     * 拼接组织用户名称
     *
     * @param list
     * @return
     */
    public static String joinOrganizationUnames(List<SupervisionMattersListBean.OrganizationInfo> list) {
        // Joins uname values with commas and no trailing comma, e.g. [A, B, C] gives "A,B,C"; null
        // or empty input gives "", and a null uname is appended as the text "null".
        StringBuffer sb = new StringBuffer();
        if (list != null && list.size() > 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                SupervisionMattersListBean.OrganizationInfo info = list.get(i);
                sb.append(info.uname);
                if (i == size - 1)
                    continue;
                sb.append(",");
            }
        }
        return sb.toString();
    }


    /**
     * Produces department(uname) pairs joined by commas, e.g. two entries give "Sales(A),Ops(B)";
     * null or empty input gives "".
     */
    public static String joinDepartmentUnames(List<SupervisionMattersListBean.OrganizationInfo> list) {
        StringBuffer sb = new StringBuffer();
        if (list != null && list.size() > 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                SupervisionMattersListBean.OrganizationInfo info = list.get(i);
                sb.append(info.department);
                sb.append("(" + info.uname + ")");
                if (i == size - 1)
                    continue;
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * 设置图标字体
     *
     * @param context
     * @param textView
     */
    public static void setIconFont(Context context, TextView textView) {
        // The typeface comes from FontUtil by font name; the TextView's text must use the font's
        // icon glyphs to show icons.
        Typeface iconfont = FontUtil.getTypeface(context, "fontawesome-webfont");
        textView.setTypeface(iconfont);
    }


    /**
     * 根据资源名称获取资源中对应的值
     *
     * @param code
     * @return
     */
    public static String getStringByName(Context context, String code) {
        // Resource names cannot contain '-', so "order-status" is looked up as "order_status".
        String newCode = code.replace("-", "_");        //避免strings.xml中name不规范， 不能使用 ‘-’
        return context.getResources().getString(StringUtils.getResId(context, "string", newCode));
    }


    /**
     * 状态显示颜色
     */
    public static int getStatusColor(Context context, String state) {
        int color;
        // An empty or null state gets a fixed blue rather than the theme color that unknown states
        // receive.
        if (TextUtils.isEmpty(state)) {
            color = 0xFF3598DC;
        } else {
            switch (state) {
                case "new":
                    // Same grey as "completed" but with alpha 0x66 instead of 0xFF, so new items
                    // show as a translucent version of it.
                    color = 0x668E8E93;
                    break;
                case "completed":
                    color = 0xFF8E8E93;
                    break;
                // The spelling "excuting" must match the state strings exactly; it shares the
                // theme color with the default branch.
                case "excuting":
                    color = context.getResources().getColor(R.color.c_theme);
                    break;
                case "warning":
                    color = 0xFFF1C40F;
                    break;
                case "overtime":
                    color = 0xFFE7505A;
                    break;
                default:
                    color = context.getResources().getColor(R.color.c_theme);
                    break;
            }
        }
        return color;
    }


    /**
     * 状态显示背景图片
     */
    public static Drawable getStatusDrawable(Context context, String state) {
        Drawable statusDrawable;
        // All six drawables are loaded on every call even though only one is returned.
        Resources res = context.getResources();


        Drawable service_xmlbg_theme_r2dp = res.getDrawable(R.drawable.service_xmlbg_theme_r2dp);
        Drawable service_c_default_r2dp = res.getDrawable(R.drawable.service_c_default_r2dp);
        Drawable service_c_danger_r2dp = res.getDrawable(R.drawable.service_c_danger_r2dp);
        Drawable service_c_info_r2dp = res.getDrawable(R.drawable.service_c_info_r2dp);
        Drawable service_c_warning_r2dp = res.getDrawable(R.drawable.service_c_warning_r2dp);
        Drawable service_c_completed_r2dp = res.getDrawable(R.drawable.service_c_completed_r2dp);

        // Unlike getStatusColor there is no empty check: a null state throws NullPointerException
        // from the String switch, and an empty one falls to the theme drawable.
        switch (state) {
            case "new":
                statusDrawable = service_c_default_r2dp;
                break;
            case "excuting":
                statusDrawable = service_c_info_r2dp;
                break;
            case "completed":
                statusDrawable = service_c_completed_r2dp;
                break;
            case "warning":
                statusDrawable = service_c_warning_r2dp;
                break;
            case "overtime":
                statusDrawable = service_c_danger_r2dp;
                break;
            default:
                statusDrawable = service_xmlbg_theme_r2dp;
                break;
        }
        return statusDrawable;
    }


    /**
     * 拼接组织名称
     *
     * @param organizations
     * @param type
     * @return
     */
    public static String joinOrganizationNames(List<OrganizationBean> organizations, String type) {
        // Both joined strings are built in one pass, each comma-separated with no trailing comma,
        // and type picks which to return.
        StringBuffer uName = new StringBuffer();
        StringBuffer deptName = new StringBuffer();
        if (organizations != null && organizations.size() > 0) {
            int size = organizations.size();
            for (int i = 0; i < size; i++) {
                OrganizationBean bean = organizations.get(i);
                uName.append(bean.getName());
                deptName.append(bean.getDeptname());
                if (i != size - 1) {
                    uName.append(",");
                    deptName.append(",");
                }
            }
        }

        String r = null;
        // "company" returns the department names and "department" returns the user names; any
        // other type returns null, and a null type throws from the switch.
        switch (type) {
            case "company":
                r = deptName.toString();
                break;
            case "department":
                r = uName.toString();
                break;
        }
        return r;
    }

    /**
     * Copies four fields into a JSONObject; org.json drops a key whose value is null rather than
     * storing it.
     */
    public static JSONObject toJsonObject(SupervisionMattersListBean.OrganizationInfo organizationInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", organizationInfo.uid);
            json.put("uname", organizationInfo.uname);
            json.put("department", organizationInfo.department);
            json.put("post", organizationInfo.post);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Always returns an array, empty for null or empty input, with entries in list order.
     */
    public static JSONArray toJsonArray(List<SupervisionMattersListBean.OrganizationInfo> list) {
        JSONArray result = new JSONArray();
        if (list != null && list.size() > 0) {
            int size = list.size();
            result = new JSONArray();
            for (int i = 0; i < size; i++) {
                SupervisionMattersListBean.OrganizationInfo info = list.get(i);
                result.put(toJsonObject(info));
            }
        }
        return result;
    }


    /**
     * Routes a JSON payload by its "func" field to a page: the message center for "notice",
     * workflow task details for "wf_todo" and "wf_cc", and team detail pages for the labor
     * modules; "webchat" and unknown values do nothing.
     */
    public static void dispatchPushAction(Context context, String payload) {
        try {

            ConfigsInfoList info = (ConfigsInfoList) CacheManager.getInstance(context).getAsObject("ConfigsInfoList");

            // A malformed payload throws JSONException here and is only printed; optString returns
            // "" for missing keys, so later lookups receive empty strings.
            JSONObject payloadObj = new JSONObject(payload);
            if (payloadObj != null) {
                String func = payloadObj.optString("func");
                switch (func) {
                    case "notice":
                        Intent notice = FragmentShellActivity.createIntent(context, MessageCenterFragment.class, new Bundle());
                        if (notice != null) {
                            context.startActivity(notice);
                        }
                        break;
                    case "wf_todo":
                    case "wf_cc":
                        String tempFormType = payloadObj.optString("formtype");

                        // Form type STORE_WF_CONTACT opens the information list instead of a task
                        // detail, skipping the configuration lookup.
                        if(tempFormType.equals("STORE_WF_CONTACT")){
                            Bundle bundle = new Bundle();
                            bundle.putString("pageName", "InformationList");
                            RefreshBinder.open(context, bundle);
                            break;

                        }

                        // Runs getFunctionConfigsWithFormType from the jscode script with the form
                        // type as its only argument; e.g. formtype "X" and bizid "42" open
                        // TaskDetail with taskId "42" and the returned functionid when present.
                        ConfigsInfo configsInfo = ServiceUtil.loadConfigsInfo(context, R.raw.jscode, ConfigsInfo.class, new String[]{tempFormType}, "getFunctionConfigsWithFormType");
                        String bizid = payloadObj.optString("bizid");

                        Bundle bundle = new Bundle();
                        if (configsInfo.functionid != null) {
                            bundle.putString("functionId", configsInfo.functionid);
                        }
                        bundle.putString("pageName", "TaskDetail");
                        bundle.putString("taskId", bizid);
                        RefreshBinder.open(context, bundle);
                        break;
                    case "module_hlmc_custom_form":
                        String wfcode = payloadObj.optString("wfcode");


                        // bundle, bizid and configsInfo were declared in the workflow case; a
                        // switch shares one scope, so they are reassigned here rather than
                        // redeclared.
                        bundle = new Bundle();


                        bizid = payloadObj.optString("bizid");


                        // Without a wfcode the item is a plain configurable form opened by
                        // instance id; with one it is treated as a workflow task like the case
                        // above.
                        if (TextUtils.isEmpty(wfcode)) {
                            bundle.putString("pageName", "ConfigureablePageDetail");
                            bundle.putString("instanceId", bizid);
                        } else {

                            configsInfo = ServiceUtil.loadConfigsInfo(context, R.raw.jscode, ConfigsInfo.class, new String[]{payloadObj.optString("formtype")}, "getFunctionConfigsWithFormType");
                            if (configsInfo.functionid != null) {
                                bundle.putString("functionId", configsInfo.functionid);
                            }
                            bundle.putString("pageName", "TaskDetail");
                            bundle.putString("taskId", bizid);
                        }

                        RefreshBinder.open(context, bundle);


                        break;
                    case "module_hlmc_labor_04":
                        String id = payloadObj.optString("bizid");
                        bundle = new Bundle();
                        bundle.putString("pageName", "TeamDiscloseDetails");
                        bundle.putString("tellid", id);
                        RefreshBinder.open(context, bundle);
                        break;
                    case "module_hlmc_labor_05":
                        id = payloadObj.optString("bizid");
                        bundle = new Bundle();
                        bundle.putString("pageName", "TeamMeetingDetails");
                        bundle.putString("meetingid", id);
                        RefreshBinder.open(context, bundle);
                        break;
                    case "webchat":
                        break;
                }
            }
        } catch (
                JSONException e
                )

        {
            e.printStackTrace();
        }

    }


    /**
     * 转换组织机构信息
     *
     * @param organizes
     * @param allOrganizes
     * @return
     */
    public static List<OrganizationBean> filterOrganizations(Context context, List<SupervisionMattersListBean.OrganizationInfo> organizes, List<OrganizationBean> allOrganizes) {
        // Keeps the order of organizes: for each info, every bean in allOrganizes whose id equals
        // its uid is added, so repeated uids give repeated beans.
        final List<OrganizationBean> result = new ArrayList<>();

        // An empty or null allOrganizes falls back to the cached organization list; if that is
        // also absent the result is empty.
        if (allOrganizes == null || allOrganizes.size() == 0) {
            CacheManager cacheManager = CacheManager.getInstance(context);
            OrganizationListBean oData = (OrganizationListBean) cacheManager
                    .getAsObject("cache_key_hlmc_organize");
            allOrganizes = oData != null ? oData.result : null;
        }

        if (organizes != null && organizes.size() > 0 && allOrganizes != null) {
            for (SupervisionMattersListBean.OrganizationInfo info : organizes) {
                for (OrganizationBean bean : allOrganizes) {
                    if (info.uid.equals(bean.getId())) {
                        result.add(bean);
                    }
                }
            }
        }
        return result;
    }


    /**
     * Thin wrappers over PreferencesHelper; getCache returns "" for a missing key, so an empty
     * stored value and an absent one look the same.
     */
    public static void putCache(Context context, String key, String value) {
        new PreferencesHelper(context).putString(key, value);
    }

    public static String getCache(Context context, String key) {
        return new PreferencesHelper(context).getString(key, "");
    }

    public static void removeCache(Context context, String key) {
        new PreferencesHelper(context).remove(key);
    }


    /**
     * Returns the functionid of the first entry whose formtype list contains formType, or "" when
     * none does.
     */
    public static String getFunctionIdByFormType(ConfigsInfoList json, String formType) {
        String functionId = "";
        List<ConfigsInfoList.Info> list = json.list;
        for (int i = 0; i < list.size(); i++) {
            ConfigsInfoList.Info info = list.get(i);
            for (int j = 0; j < info.formtype.size(); j++) {
                String str = info.formtype.get(j);
                if (str.equals(formType)) {
                    return info.functionid;
                }
            }
        }
        return functionId;
    }


    /**
     * Returns the formid of the first entry whose functionid equals functionId, or "" when none
     * matches; functionId must be non-null.
     */
    public static String getFormIdByFunctionId(ConfigsInfoList json, String functionId) {
        List<ConfigsInfoList.Info> list = json.list;
        String formId = "";
        for (ConfigsInfoList.Info info : list) {
            if (functionId.equals(info.functionid)) {
                formId = info.formid;
                break;
            }
        }
        return formId;
    }

    /**
     * 在前台还是后台
     *
     * @return
     */
    public static boolean isAppInForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null list means no information is available and the method reports background.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                // 如果ProcessName与应用程序包名一致
                if (appProcess.processName.equals(context.getPackageName())) {
                    // Only IMPORTANCE_FOREGROUND counts; a visible but not focused process reports
                    // false.
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Concatenates the given config script with the two shared tool scripts, calls methodName with
     * params, and parses the returned string with Gson.
     */
    public static <T> T loadConfigsInfo(Context context, int configJsRes, Class<T> clazz, Object[] params, String methodName) {

        String commonJs = StringUtils.readStream(context.getResources().openRawResource(R.raw.publictools), null);
        String commonProjectJs = StringUtils.readStream(context.getResources().openRawResource(R.raw.publicprojecttools), null);
        String configJs = StringUtils.readStream(context.getResources().openRawResource(configJsRes), null);
        // The config script comes first, followed by the shared tools, and the combined text is
        // evaluated as one script.
        String js = configJs + commonJs + commonProjectJs;
        // Pre-set so that a failed parse returns an empty ConfigsInfo rather than null; callers
        // such as dispatchPushAction read functionid without a null check.
        ConfigsInfo info = new ConfigsInfo();
        String result = evalJsFunction(context, js, methodName, params);


        try {
            // When evalJsFunction returns an exception message instead of JSON, parsing fails and
            // is only logged, leaving the empty instance.
            info = (ConfigsInfo) new Gson().fromJson(result, clazz);
        } catch (Exception e) {
            Logger.d(e.toString());
        }

        return (T) info;
    }

    /**
     * Returns the function's result as a string: strings as is, JavaScript objects, arrays and
     * wrapped Java objects through Gson, anything else through toString, and on any error the
     * exception's text.
     */
    public static String evalJsFunction(Context context, String jsCode, String methodName, Object[] params) {
        String resultStr = "";
        // Every enter is paired with the exit in finally; leaving it out would keep the Rhino
        // context attached to this thread.
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        // 以解释模式运行脚本
        cx.setOptimizationLevel(-1);

        try {
            Scriptable scope = cx.initStandardObjects();
            // Scripts can reach the Android Context and its ClassLoader through the globals
            // javaContext and javaLoader.
            ScriptableObject.putProperty(scope, "javaContext", org.mozilla.javascript.Context.javaToJS(context, scope));
            ScriptableObject.putProperty(scope, "javaLoader", org.mozilla.javascript.Context.javaToJS(context.getClassLoader(), scope));


            cx.evaluateString(scope, jsCode, "ServiceUtil", 1, null);
            // A missing or non-function name makes the cast below fail; the exception text then
            // becomes the return value.
            Object function = scope.get(methodName, scope);

            Object result = ((Function) function).call(cx, scope, scope, params);


            if (result instanceof String) {
                resultStr = (String) result;
            } else if (result instanceof NativeJavaObject) {
                Gson gson = new Gson();
                resultStr = gson.toJson(result);
            } else if (result instanceof NativeObject) {
                Gson gson = new Gson();
                resultStr = gson.toJson(result);
            } else if (result instanceof NativeArray) {
                Gson gson = new Gson();
                resultStr = gson.toJson(result);
            } else {
                // A null result throws here, which the catch turns into the exception text.
                resultStr = result.toString();
            }
        } catch (
                Exception e
                ) {

            resultStr = e.toString();
        } finally

        {
            org.mozilla.javascript.Context.exit();
        }

        return resultStr;
    }


}
