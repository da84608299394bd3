/*
 * Stand-in for the WeChat/QQ/Weibo sign-in helper (those services can't be had): the platform account signed in is the
 * one set in the preferences "ThirdPartyLogin" under the platform type ("<type>-user" when unset; "" cancels).
 */
package com.veltarex.ssdk.tpl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

public class ThirdPartyLoginHelper {

    public static final String PREFS = "ThirdPartyLogin";

    private final Activity activity;
    private final ThirdPartyLoginListener listener;

    public ThirdPartyLoginHelper(Activity activity, ThirdPartyLoginListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void wechatLogin() {
        login("wechat", "微信");
    }

    public void qqLogin() {
        login("qq", "QQ");
    }

    public void sinaLogin() {
        login("sina", "新浪微博");
    }

    private void login(final String platformType, final String platformName) {
        final String userId = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(platformType, platformType + "-user");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(userId)) {
                    listener.onThirdPartyCancel();
                    return;
                }
                ThirdPartyLoginBean bean = new ThirdPartyLoginBean();
                bean.userId = userId;
                bean.platformType = platformType;
                bean.platformName = platformName;
                // The token is a fresh random UUID on each call, not one issued by the platform.
                bean.token = UUID.randomUUID().toString();
                listener.onThirdPartyLogin(bean);
            }
        });
    }
}
