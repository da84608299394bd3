/*
 * Lazily created singleton that posts lookup requests. Each method builds base parameters from the
 * context, attaches the caller's JSON as the content, sends it to one path under find/ and hands
 * the reply to a callback typed with the matching list bean.
 */
package com.veltarex.artemis04.dr._find;

import android.content.Context;

import com.veltarex.artemis04.dr._home.EngineeringStructureListBean;
import com.veltarex.artemis04.dr._home.OrganizationListBean;
import com.veltarex.artemis04.dr._home.PermissionListBean;
import com.veltarex.service.dr.UP;
import com.veltarex.service.util.GsonCallBack;

import g.api.tools.ghttp.JsonWrappers;

public class UPFind extends UP {

    /**
     * volatile makes the fully built instance visible to threads that read it without taking the
     * lock in getInstance.
     */
    private volatile static UPFind instance = null;

    public static UPFind getInstance() {
        if (instance == null) {
            synchronized (UPFind.class) {
                // The second null check stops two threads that both passed the first check from
                // creating two objects.
                if (instance == null) {
                    instance = new UPFind();
                }
            }
        }
        return instance;
    }

    private UPFind() {
    }

    /**
     * 组织机构列表
     */
    public void getOrganizeList(Context context, JsonWrappers.SafeJsonObject json, GsonCallBack<OrganizationListBean> cb) {
        send(true, getRequestData("find/organization/list", getJsonContentParams(getBaseParams(context), json.toString())), cb);
    }

    /**
     * 权限列表
     */
    public void getPermitList(Context context, JsonWrappers.SafeJsonObject json, GsonCallBack<PermissionListBean> cb) {
        send(true, getRequestData("find/permit/list", getJsonContentParams(getBaseParams(context), json.toString())), cb);
    }

    /**
     * 工程分解结构列表
     */
    public void getSelectionWbsList(Context context, JsonWrappers.SafeJsonObject json, GsonCallBack<EngineeringStructureListBean> cb) {
        send(true, getRequestData("find/wbs/list", getJsonContentParams(getBaseParams(context), json.toString())), cb);
    }
}
