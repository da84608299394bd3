/*
 * Supplies share-link items and a local page path for the web views. init asks the server for
 * share data and caches the reply under SHARE_URL_DATA. getShareUrlData reads that cache and, when
 * it holds nothing, parses the bundled data_share_url raw JSON instead. The two item getters take
 * the invite or app-download entry and overwrite its url, title and text with the app's download
 * link and fixed wording.
 */
package com.veltarex.service.dr._html5;

import android.content.Context;

import com.google.gson.Gson;
import com.veltarex.artemis04.R;
import com.veltarex.service.dr._data.ShareUrlBean;
import com.veltarex.service.dr._data.UPData;
import com.veltarex.service.util.GsonCallBack;

import g.api.tools.StringUtils;
import g.api.tools.cache.CacheManager;

/**
 * 一些共用的路径常量
 */
public class H5Path {

    /**
     * 初始化
     */
    public static void init(Context context) {
        UPData.getInstance().shareurl(context, new GsonCallBack<ShareUrlBean>(context) {
            @Override
            protected void onDoSuccess(ShareUrlBean data) {
                // A reply without result is not cached, so any earlier cached value or the bundled
                // default stays in use.
                if (data.result != null)
                    saveShareUrlData(context, data.result);
            }
        });
    }

    private static void saveShareUrlData(Context context, ShareUrlBean.ResultBean data) {
        if (context == null || data == null)
            return;
        CacheManager cacheManager = CacheManager.getInstance(context);
        cacheManager.put("SHARE_URL_DATA", data);
    }

    private static ShareUrlBean.ResultBean getShareUrlData(Context context) {
        if (context == null)
            return null;
        ShareUrlBean.ResultBean resultBean = null;
        CacheManager cacheManager = CacheManager.getInstance(context);
        if (cacheManager != null) {
            resultBean = (ShareUrlBean.ResultBean) cacheManager.getAsObject("SHARE_URL_DATA");
        }
        if (resultBean == null) {
            // Fallback for when nothing is cached yet: the raw resource is read as UTF-8 and
            // parsed with Gson into the same bean shape.
            String result = StringUtils.readStream(context.getResources().openRawResource(R.raw.data_share_url), "utf-8");
            ShareUrlBean shareUrlBean = new Gson().fromJson(result, ShareUrlBean.class);
            if (shareUrlBean != null)
                resultBean = shareUrlBean.result;
        }
        return resultBean;
    }

    /**
     * 赋值邀请好友数据
     */
    public static ShareUrlBean.ItemBean getShare2FriendItem(Context context, String day) {
        // The entry is changed in place: url, title and content are all replaced, so only the
        // entry's other fields come from the share data.
        ShareUrlBean.ItemBean shareItem = getShareUrlData(context).invite;
        StringBuffer shareUrl = new StringBuffer(context.getResources().getString(R.string.download_url));
        shareItem.url = shareUrl.toString();
        shareItem.title = "快来使用" + context.getString(R.string.app_name);
        shareItem.content = "同事们快来下载啊!";
        return shareItem;
    }


    public static ShareUrlBean.ItemBean getAppItem(Context context, String invCode) {
        // Same steps as getShare2FriendItem, but on the app_download entry.
        ShareUrlBean.ItemBean shareItem = getShareUrlData(context).app_download;
        StringBuffer shareUrl = new StringBuffer(context.getResources().getString(R.string.download_url));
        shareItem.url = shareUrl.toString();
        shareItem.title = "快来使用" + context.getString(R.string.app_name);
        shareItem.content = "同事们快来下载啊!";
        return shareItem;
    }

    public static String getUserAgreementPath() {
        // A file URL into the app's assets, with a type=file query appended.
        return "file:///android_asset/html/userAgreement.html" + "?type=file";
    }
}
