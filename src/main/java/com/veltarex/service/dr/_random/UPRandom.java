/*
 * Builds the verification-code requests through a lazily created singleton: fetching an image
 * code, and sending and checking a text code for a phone or mail address. Each call wraps a JSON
 * body in the base parameters from the callback's context and passes it to UP's send.
 */
package com.veltarex.service.dr._random;

import com.veltarex.service.dr.UP;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.JsonElementBean;

import g.api.tools.ghttp.JsonWrappers;

public class UPRandom extends UP {

    /**
     * volatile lets the double-checked getInstance hand other threads a fully built instance.
     */
    private volatile static UPRandom instance = null;

    public static UPRandom getInstance() {
        if (instance == null) {
            synchronized (UPRandom.class) {
                if (instance == null) {
                    instance = new UPRandom();
                }
            }
        }
        return instance;
    }

    private UPRandom() {
    }

    /**
     * 生成图片验证码
     */
    public void imagecode_create(GsonCallBack<ImageCodeBean> cb) {
        // The image-code request sends an empty JSON body, and its result maps to ImageCodeBean.
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        send(getRequestData("random/imagecode/create", getJsonContentParams(getBaseParams(cb.getContext()), json.toString())), cb);
    }

    /**
     * 发送短信/邮件验证码，result is the code's session id
     */
    public void textcode_send(String address, GsonCallBack<JsonElementBean> cb) {
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        json.put("address", address);
        send(getRequestData("random/textcode/send", getJsonContentParams(getBaseParams(cb.getContext()), json.toString())), cb);
    }

    /**
     * 校验短信/邮件验证码
     */
    public void textcode_verify(String address, String randcodessionid, String randcode, GsonCallBack<JsonElementBean> cb) {
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        // Pass the same address that textcode_send used, together with the session id that call
        // returned.
        json.put("address", address);
        json.put("randcodessionid", randcodessionid);
        json.put("randcode", randcode);
        send(getRequestData("random/textcode/verify", getJsonContentParams(getBaseParams(cb.getContext()), json.toString())), cb);
    }
}
