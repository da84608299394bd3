/*
 * Builds the member-account requests through one lazily created singleton. Each method packs its
 * arguments into a JSON body, or for the avatar upload into form parameters with a file. It wraps
 * them with the base parameters taken from the callback's context, names the endpoint path, and
 * hands the request to UP's send or sendFormData. Results arrive through the GsonCallBack. The
 * methods from homeinfo onward pass true as the first argument of send or sendFormData, unlike the
 * login, registration, reset and bind calls.
 */
package com.veltarex.service.dr._member;

import android.util.Patterns;

import com.veltarex.service.dr.UP;
import com.veltarex.service.util.GsonCallBack;
import com.veltarex.service.util.JsonElementBean;

import g.api.tools.StringUtils;
import g.api.tools.ghttp.JsonWrappers;
import g.api.tools.ghttp.RequestParams;

import java.util.Map;

public class UPMember extends UP {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static UPMember instance = null;

    public static UPMember getInstance() {
        // The first check skips the lock once the instance exists; the second check, made under
        // the lock, stops two racing threads from each building one.
        if (instance == null) {
            synchronized (UPMember.class) {
                if (instance == null) {
                    instance = new UPMember();
                }
            }
        }
        return instance;
    }

    private UPMember() {
    }

    /**
     * 账号密码登录。randimagesessionid and randimagecode are left out when null.
     */
    public void login(String uname, String pwd, String urole, String randimagesessionid, String randimagecode,
                      String deviceid, GsonCallBack<JsonElementBean> cb) {
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        json.put("uname", uname);
        json.put("pwd", pwd);
        json.put("urole", urole);
        json.put("randimagesessionid", randimagesessionid);
        json.put("randimagecode", randimagecode);
        json.put("deviceid", deviceid);
        send(getRequestData("member/login", getJsonContentParams(getBaseParams(cb.getContext()), json.toString())), cb);
    }

    /**
     * 第三方账号登录
     */
    public void loginthird(String userid, String platformtype, String token, GsonCallBack<JsonElementBean> cb) {
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        json.put("userid", userid);
        json.put("platformtype", platformtype);
        json.put("token", token);
        send(getRequestData("member/login/third", getJsonContentParams(getBaseParams(cb.getContext()), json.toString())), cb);
    }

    /**
     * 刷新登录token
     */
    public void loginrefresh(String utoken, String reftoken, String deviceid, GsonCallBack<JsonElementBean> cb) {
        // Takes the utoken and reftoken pair, the same two names LoginResultBean holds.
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        json.put("utoken", utoken);
        json.put("reftoken", reftoken);
        json.put("deviceid", deviceid);
        send(getRequestData("member/login/refresh", getJsonContentParams(getBaseParams(cb.getContext()), json.toString())), cb);
    }

    /**
     * 账号是否可注册。A phone number or mail address is asked for; anything else is not sent and
     * false is returned.
     */
    public boolean isIdAllowUsed(String id, GsonCallBack<JsonElementBean> cb) {
        if (!StringUtils.isPhoneNumber(id) && !Patterns.EMAIL_ADDRESS.matcher(id).matches()) {
            return false;
        }
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        json.put("id", id);
        send(getRequestData("member/id/check", getJsonContentParams(getBaseParams(cb.getContext()), json.toString())), cb);
        // True only means the check was sent; the answer itself comes through the callback.
        return true;
    }

    /**
     * 注册账号: address, randcodessionid, randcode, pwd; for a third-party login also userid,
     * platformtype, token.
     */
    public void register(JsonWrappers.SafeJsonObject json, GsonCallBack<JsonElementBean> cb) {
        // The caller builds the whole body; nothing is added or checked here.
        send(getRequestData("member/register", getJsonContentParams(getBaseParams(cb.getContext()), json.toString())), cb);
    }

    /**
     * 重置密码，sessionid from the verified code or the 1002 login reply
     */
    public void resetpwd(String sessionid, String pwd, GsonCallBack<JsonElementBean> cb) {
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        json.put("sessionid", sessionid);
        json.put("pwd", pwd);
        send(getRequestData("member/password/reset", getJsonContentParams(getBaseParams(cb.getContext()), json.toString())), cb);
    }

    /**
     * 绑定手机号，with the code sent to that phone
     */
    public void bindphone(String phone, String randcodessionid, String randcode, GsonCallBack<JsonElementBean> cb) {
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        json.put("phone", phone);
        json.put("randcodessionid", randcodessionid);
        json.put("randcode", randcode);
        send(getRequestData("member/phone/bind", getJsonContentParams(getBaseParams(cb.getContext()), json.toString())), cb);
    }

    /**
     * 用户主页信息（公司、部门、职位）
     */
    public void homeinfo(JsonWrappers.SafeJsonObject json, GsonCallBack<HomeInfoBean> cb) {
        send(true, getRequestData("member/homeinfo", getJsonContentParams(getBaseParams(cb.getContext()), json.toString())), cb);
    }

    /**
     * 修改个人信息 (unickname, ucode, sex)
     */
    public void update(Map<String, String> fields, GsonCallBack<JsonElementBean> cb) {
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        // Each map entry becomes one JSON field, so an empty map sends a body with no fields.
        for (Map.Entry<String, String> field : fields.entrySet()) {
            json.put(field.getKey(), field.getValue());
        }
        send(true, getRequestData("member/update", getJsonContentParams(getBaseParams(cb.getContext()), json.toString())), cb);
    }

    /**
     * 上传头像
     */
    public void updateheader(String filePath, GsonCallBack<JsonElementBean> cb) {
        RequestParams params = getBaseParams(cb.getContext());
        // The file parameter is the local path with getFilePrefix() in front, added to the base
        // parameters as one more form field.
        params.addParam("file", getFilePrefix() + filePath);
        // Unlike the JSON calls, this goes through sendFormData with plain parameters and no JSON
        // content.
        sendFormData(true, getRequestData("member/header/upload", params), cb);
    }

    /**
     * 验证支付密码
     */
    public void verifyPaymentPwd(String sessionid, String paypwd, GsonCallBack<JsonElementBean> cb) {
        // The session id and pay password are passed as given; nothing is checked locally.
        JsonWrappers.SafeJsonObject json = new JsonWrappers.SafeJsonObject();
        json.put("sessionid", sessionid);
        json.put("paypwd", paypwd);
        send(true, getRequestData("member/paypwd/verify", getJsonContentParams(getBaseParams(cb.getContext()), json.toString())), cb);
    }
}
