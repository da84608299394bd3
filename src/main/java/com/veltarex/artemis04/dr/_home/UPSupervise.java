/*
 * Lazily created singleton, built with double-checked locking on a volatile field, that posts
 * supervision requests. addSuperviseMattersExecute sends the caller's JSON as the content,
 * together with the context's base parameters, to supervise/execute/add and gives the reply to a
 * StringBean callback.
 */
package com.veltarex.artemis04.dr._home;

import android.content.Context;

import com.veltarex.service.dr.UP;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.StringBean;

import g.api.tools.ghttp.JsonWrappers;

public class UPSupervise extends UP {

    private volatile static UPSupervise instance = null;

    public static UPSupervise getInstance() {
        if (instance == null) {
            synchronized (UPSupervise.class) {
                if (instance == null) {
                    instance = new UPSupervise();
                }
            }
        }
        return instance;
    }

    private UPSupervise() {
    }

    /**
     * 新增督办事项执行记录，result is the new record's id
     */
    public void addSuperviseMattersExecute(Context context, JsonWrappers.SafeJsonObject json, GsonCallBack<StringBean> cb) {
        send(true, getRequestData("supervise/execute/add", getJsonContentParams(getBaseParams(context), json.toString())), cb);
    }
}
