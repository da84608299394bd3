/*
 * Small replacement of JsBridge's BridgeWebView (lzyzsd JsBridge is not served): handler calls and replies travel as
 * JSON messages, to the page as scripts it runs, from the page through the interface "WebViewJavascriptBridgeNative".
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    /** The page side, added to each page when it has loaded. */
    static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},c={},n=0;function send(m){WebViewJavascriptBridgeNative.send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={registerHandler:function(name,f){h[name]=f;},"
            + "callHandler:function(name,data,cb){var m={handlerName:name,data:data};"
            + "if(cb){m.callbackId='js_'+(++n);c[m.callbackId]=cb;}send(m);},"
            + "_handleMessageFromNative:function(s){var m=JSON.parse(s);"
            + "if(m.responseId){var f=c[m.responseId];delete c[m.responseId];if(f)f(m.responseData);return;}"
            + "var r=function(d){if(m.callbackId)send({responseId:m.callbackId,responseData:d});};"
            + "if(h[m.handlerName])h[m.handlerName](m.data,r);}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private int lastCallbackId;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new JavascriptBridge(), "WebViewJavascriptBridgeNative");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                evaluateJavascript(BRIDGE_JS, null);
            }
        });
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Calls the page's handler; its reply comes to callBack. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "java_" + (++lastCallbackId);
                callbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Sent to the page at once. A call made before the page has finished loading, so before
        // BRIDGE_JS has run, is lost here. JsBridge instead queues such startup messages and sends
        // them once the page has loaded.
        toPage(message);
    }

    private void toPage(JSONObject message) {
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message.toString())
                + ");", null);
    }

    private static String text(JSONObject message, String key) {
        return message.isNull(key) ? null : message.optString(key);
    }

    private void fromPage(String json) throws JSONException {
        JSONObject message = new JSONObject(json);
        String responseId = text(message, "responseId");
        if (responseId != null) {
            CallBackFunction callBack = callbacks.remove(responseId);
            if (callBack != null) {
                callBack.onCallBack(text(message, "responseData"));
            }
            return;
        }
        final String callbackId = text(message, "callbackId");
        BridgeHandler handler = handlers.get(text(message, "handlerName"));
        // A message with no handler name gets a null name and is dropped here. JsBridge hands such
        // a message to its default handler.
        if (handler != null) {
            handler.handler(text(message, "data"), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId == null) {
                        return;
                    }
                    JSONObject reply = new JSONObject();
                    try {
                        reply.put("responseId", callbackId);
                        reply.put("responseData", data);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    toPage(reply);
                }
            });
        }
    }

    /** What the page's bridge calls; messages are handled on the main thread. */
    public final class JavascriptBridge {
        @JavascriptInterface
        public void send(final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        fromPage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
