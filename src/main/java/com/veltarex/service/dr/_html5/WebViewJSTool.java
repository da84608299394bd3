/*
 * Connects a bridge web view to the hosting activity's title bar and navigation. The three setters
 * must supply the title, more-button and title-bar views before the page calls the matching
 * handlers, because each handler uses its field directly. setBridgeWebView registers five
 * handlers. The login handler keeps the page's callback and exposes it through
 * getmCallBackFunction so it can be answered later.
 */
package com.veltarex.service.dr._html5;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.veltarex.service.util.ServiceUtil;

/**
 * JS桥: the page's handler calls over the bridge web view: title text, more button and title bar shown as the page
 * asks ("true" shows), a native page opened from a WebViewJSBean, and login (the page's callback gets the login
 * string from the 1160 result).
 */
public class WebViewJSTool {

    private FragmentActivity mActivity;
    private TextView tv_top_title;
    private ImageView mIVTopMore;
    private RelativeLayout mWebLayoutTitle;
    /**
     * The callback of the latest login call; each newer login call overwrites it.
     */
    private CallBackFunction mCallBackFunction;

    public WebViewJSTool(FragmentActivity activity) {
        mActivity = activity;
    }

    public void setTv_top_title(TextView tv_top_title) {
        this.tv_top_title = tv_top_title;
    }

    public void setmIVTopMore(ImageView mIVTopMore) {
        this.mIVTopMore = mIVTopMore;
    }

    public void setmWebLayoutTitle(RelativeLayout mWebLayoutTitle) {
        this.mWebLayoutTitle = mWebLayoutTitle;
    }

    public CallBackFunction getmCallBackFunction() {
        return mCallBackFunction;
    }

    private static int visibility(String data) {
        // Boolean.parseBoolean ignores case and returns false for anything other than "true". So
        // "TRUE" shows the view, while "1", "yes" or null hide it.
        return Boolean.parseBoolean(data) ? View.VISIBLE : View.GONE;
    }

    public void setBridgeWebView(BridgeWebView webView) {
        webView.registerHandler("setTitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page's text is shown exactly as sent.
                tv_top_title.setText(data);
            }
        });
        webView.registerHandler("showMoreButton", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mIVTopMore.setVisibility(visibility(data));
            }
        });
        webView.registerHandler("showTitleBar", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                mWebLayoutTitle.setVisibility(visibility(data));
            }
        });
        webView.registerHandler("openNativePage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The data is parsed as WebViewJSBean JSON; needLogin stays false when the field
                // is absent.
                WebViewJSBean bean = new Gson().fromJson(data, WebViewJSBean.class);
                // As the RN bridge's openNativePage: a page that needs a login opens the login screen first.
                if (bean.needLogin && !ServiceUtil.isLoggedIn(mActivity)) {
                    ServiceUtil.openLogin(mActivity);
                } else {
                    ServiceUtil.openPage(mActivity, bean);
                }
            }
        });
        webView.registerHandler("login", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The callback is stored instead of being called here, so the answer can be sent
                // once the login screen returns.
                mCallBackFunction = function;
                ServiceUtil.openLoginForResult(mActivity, null);
            }
        });
    }
}
