/*
 * Uploads a file to an execution record through a lazily created singleton, sending the record id
 * and the prefixed file path as form data.
 */
package com.veltarex.service.dr._store;

import android.content.Context;

import com.veltarex.service.dr.UP;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.JsonElementBean;

import g.api.tools.ghttp.RequestParams;

public class UPStore extends UP {

    private volatile static UPStore instance = null;

    public static UPStore getInstance() {
        if (instance == null) {
            synchronized (UPStore.class) {
                if (instance == null) {
                    instance = new UPStore();
                }
            }
        }
        return instance;
    }

    private UPStore() {
    }

    /**
     * 上传附件到督办执行记录
     */
    public void addFiles(Context context, String executeid, String filePath, GsonCallBack<JsonElementBean> cb) {
        // Unlike UPMember's calls, the context comes in as an argument here rather than from the
        // callback.
        RequestParams params = getBaseParams(context);
        params.addParam("executeid", executeid);
        params.addParam("file", getFilePrefix() + filePath);
        sendFormData(true, getRequestData("store/file/add", params), cb);
    }
}
