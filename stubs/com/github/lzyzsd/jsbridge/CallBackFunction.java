/* Replacement of JsBridge's CallBackFunction (lzyzsd JsBridge is not served): receives a handler's reply. */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
