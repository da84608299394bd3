/*
 * Bridges the in-app login broadcast into the web page: on receipt it passes the DATA extra to the
 * page's loginNotice JavaScript handler on the BridgeWebView it was built with, and logs the
 * page's reply.
 */
package com.veltarex.service.dr._html5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.orhanobut.logger.Logger;

/**
 * 用户登录
 */
public class LoginBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "LoginBroadcastReceiver";
    private BridgeWebView mBridgeWebView;

    public LoginBroadcastReceiver(BridgeWebView bridgeWebView) {
        this.mBridgeWebView = bridgeWebView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra(BroadcastReceiverTools.DATA);
        // Empty or missing data, or a null web view, means nothing is sent to the page.
        if (!TextUtils.isEmpty(data) && mBridgeWebView != null) {
            mBridgeWebView.callHandler("loginNotice", data, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Logger.d(TAG + "====" + data);
                }
            });
        }
    }
}
