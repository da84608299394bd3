/*
 * Lazily created singleton wrapper for the common-function endpoints: the news list, news detail
 * and notice list. Each call sends a JSON body with the base headers through UP.send, without
 * auto-login. Creating the instance sets the app-wide server type to "CommonFunction", so UP's
 * outside URL resolves to the common-function base URL.
 */
package com.veltarex.service.dr._commonfunction;

import android.content.Context;

import com.veltarex.artemis04.App;
import com.veltarex.artemis04.dr._news.NewsBeanList;
import com.veltarex.artemis04.dr._news.NewsDetailBean;
import com.veltarex.service.dr.UP;
import com.veltarex.service.util.GsonCallBack;

import g.api.tools.ghttp.JsonWrappers;

public class UPCommonFunction extends UP {

    private static volatile UPCommonFunction instance = null;

    private UPCommonFunction() {
    }

    /**
     * Double-checked locking on a volatile field, so only one instance is built even under
     * concurrent first calls.
     */
    public static UPCommonFunction getInstance() {
        if (instance == null) {
            synchronized (UPCommonFunction.class) {
                if (instance == null) {
                    // The server type is app-wide state that UP reads on each URL lookup. It is
                    // set here only once, before the first construction, and never on later calls.
                    App.setServerType(App.instance.getApplicationContext(), "CommonFunction");
                    instance = new UPCommonFunction();
                }
            }
        }
        return instance;
    }

    /**
     * 商圈云公告列表接口(聚合页)：/store/news/show/list
     */
    public void getStoreNewsList(Context context, JsonWrappers.SafeJsonObject jsonObject, GsonCallBack<NewsBeanList> callBack) {
        // The caller's jsonObject must be non-null, because its toString becomes the request body.
        send(getRequestData("store/news/show/list", getJsonContentParams(getBaseParams(context), jsonObject.toString())), callBack);

    }

    /**
     * 商圈云公告详情接口：/store/news/show/detail
     */
    public void getStoreNewsDetail(Context context, String newsid, GsonCallBack<NewsDetailBean> callBack) {
        // The detail request builds its own body holding only newsid.
        JsonWrappers.SafeJsonObject jsonObject = new JsonWrappers.SafeJsonObject();
        jsonObject.put("newsid", newsid);
        send(getRequestData("store/news/show/detail", getJsonContentParams(getBaseParams(context), jsonObject.toString())), callBack);
    }

    /**
     * 商圈云文件列表接口：/store/notice/show/anonymous/list
     */
    public void getStoreNoticeList(Context context, JsonWrappers.SafeJsonObject jsonObject, GsonCallBack<FileCenterBeanList> callBack) {
        // Same pattern as the news list: the caller-supplied JSON becomes the body of the request
        // to the anonymous notice list path.
        send(getRequestData("store/notice/show/anonymous/list", getJsonContentParams(getBaseParams(context), jsonObject.toString())), callBack);
    }

}
