/*
 * Gives one shared client for basic-platform data calls, built on UP's parameter and send helpers.
 * shareurl posts an empty JSON body to a fixed path and answers through a callback. The four _sync
 * methods post the same empty body to a caller-given url and wait for the response, parsed into
 * the named bean type.
 */
package com.veltarex.service.dr._data;

import android.content.Context;

import com.veltarex.artemis04.App;
import com.veltarex.artemis04.dr._find.ContactsListBean;
import com.veltarex.artemis04.dr._home.EngineeringStructureListBean;
import com.veltarex.artemis04.dr._home.OrganizationListBean;
import com.veltarex.artemis04.dr._home.PermissionListBean;
import com.veltarex.service.dr.UP;
import com.veltarex.service.util.GsonCallBack;

import g.api.tools.ghttp.JsonWrappers;
import g.api.tools.ghttp.RequestData;
import g.api.tools.ghttp.RequestParams;

public class UPData extends UP {

    private volatile static UPData instance = null;

    /**
     * Double-checked locking on the volatile field creates the instance once; the first creation
     * also switches the app's server type to "basicPlatform" before any request from this object
     * can be built.
     */
    public static UPData getInstance() {
        if (instance == null) {
            synchronized (UPData.class) {
                if (instance == null) {
                    App.setServerType(App.instance.getApplicationContext(), "basicPlatform");
                    instance = new UPData();
                }
            }
        }
        return instance;
    }

    private UPData() {
    }

    public void shareurl(Context context, GsonCallBack<ShareUrlBean> cb) {
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        // getBaseParams supplies the shared request parameters, and the empty JSON object becomes
        // the request body.
        RequestParams params = getJsonContentParams(getBaseParams(context), json.toString());
        send(getRequestData("data/extend/shareurl", params), cb);
    }

    /**
     * 组织机构列表
     */
    public OrganizationListBean organization_list_sync(Context context, String url) {
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        RequestParams params = getJsonContentParams(getBaseParams(context), json.toString());
        // A null url returns null without sending anything; otherwise the result comes straight
        // from sendSync, parsed into OrganizationListBean.
        return url != null ? sendSync(new RequestData(url, params), OrganizationListBean.class) : null;
    }

    /**
     * 通讯录列表
     */
    public ContactsListBean contacts_list_sync(Context context, String url) {
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        RequestParams params = getJsonContentParams(getBaseParams(context), json.toString());
        // Same flow as organization_list_sync, parsed into ContactsListBean instead.
        return url != null ? sendSync(new RequestData(url, params), ContactsListBean.class) : null;
    }

    /**
     * 权限列表
     */
    public PermissionListBean permit_list_sync(Context context, String url) {
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        RequestParams params = getJsonContentParams(getBaseParams(context), json.toString());
        return url != null ? sendSync(new RequestData(url, params), PermissionListBean.class) : null;
    }

    /**
     * 施工部位列表
     */
    public EngineeringStructureListBean selection_wbs_list_sync(Context context, String url) {
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        RequestParams params = getJsonContentParams(getBaseParams(context), json.toString());
        return url != null ? sendSync(new RequestData(url, params), EngineeringStructureListBean.class) : null;
    }
}
