/*
 * Relays the in-app logout broadcast to the web page by calling its logoutNotice JavaScript
 * handler with no payload and logging the reply.
 */
package com.veltarex.service.dr._html5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.orhanobut.logger.Logger;

public class LogoutBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "LogoutBroadcastReceiver";

    private BridgeWebView mBridgeWebView;

    public LogoutBroadcastReceiver(BridgeWebView bridgeWebView) {
        this.mBridgeWebView = bridgeWebView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's DATA extra is not read, so every logout broadcast triggers the same call.
        if (mBridgeWebView != null) {
            mBridgeWebView.callHandler("logoutNotice", null, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Logger.d(TAG + "===" + data);
                }
            });
        }
    }
}
