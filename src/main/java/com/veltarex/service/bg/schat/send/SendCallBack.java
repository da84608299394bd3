/*
 * Reports a send's outcome, whether a new login is needed, and a message.
 */
package com.veltarex.service.bg.schat.send;

public interface SendCallBack {
    void onResult(boolean success, boolean needRelogin, String message);
}
