/*
 * Provides matching register, unregister and send helpers for eight in-app events, each tied to
 * one action string and one receiver type. Each send method sets the app's own package on the
 * intent and puts its payload under the DATA extra, which the receivers read. Receivers are
 * registered dynamically through one private helper that sets the export flag where the platform
 * supports it. Each unregister must use the same Context and receiver instance that were
 * registered.
 */
package com.veltarex.service.dr._html5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.veltarex.artemis04.ui._find.FindFragment;
import com.veltarex.artemis04.ui._home.MyReactActivity;

public class BroadcastReceiverTools {

    /**
     * Action names for the eight events; each register method filters on one of them and the
     * matching send method fires that same action.
     */
    public static final String INTENT_LOGOUT = "com.veltarex.artemis04.logout";
    public static final String INTENT_LOGIN = "com.veltarex.artemis04.login";
    public static final String INTENT_NOTICE_RN_LOGIN = "com.veltarex.artemis04.noticernlogin";
    public static final String INTENT_NOTICE_RN_LOGOUT = "com.veltarex.artemis04.noticernlogout";
    public static final String INTENT_IM_MESSAGE = "com.veltarex.artemis04.im.message";
    public static final String INTENT_CMD_MESSAGE = "com.veltarex.artemis04.cmd.message";
    public static final String INTENT_WORK_CONFIG = "com.veltarex.service.workconfig";
    public static final String INTENT_PUSH_MESSAGE = "com.veltarex.artemis04.push.message";

    /**
     * Extra key under which every send method puts its payload; DO_LOGOUT and NOTICE_RN_DO_LOGOUT
     * are the fixed payloads of the two logout sends.
     */
    public static final String DATA = "data";
    public static final String DO_LOGOUT = "doLogout";
    public static final String NOTICE_RN_DO_LOGOUT = "rndoLogout";
    public static final String DO_LOGIN = "doLogin";
    public static final String JS_CALLBACK_FUNCTION = "callBackFunction";

    /**
     * From API 33 (TIRAMISU) the platform accepts an export flag on dynamic registration, and
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, in line with the package-limited
     * sends below; older versions lack the flag and use the two-argument overload.
     */
    private static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    public static void registerLogoutBroadcastReceiver(Context context, LogoutBroadcastReceiver broadcast) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_LOGOUT);
        registerReceiver(context, broadcast, intentFilter);
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException when the receiver is not
     * registered with that context, so each unregister must follow a matching register and run
     * only once.
     */
    public static void unregisterLogoutBroadcastReceiver(Context context, LogoutBroadcastReceiver broadcast) {
        context.unregisterReceiver(broadcast);
    }

    public static void sendLogoutBroadcastReceiver(Context context) {
        // setPackage makes the broadcast explicit to this app, so only its own receivers get it;
        // the payload is the fixed DO_LOGOUT value, which LogoutBroadcastReceiver does not read.
        Intent intent = new Intent(BroadcastReceiverTools.INTENT_LOGOUT);
        intent.setPackage(context.getPackageName());
        intent.putExtra(DATA, DO_LOGOUT);
        context.sendBroadcast(intent);
    }

    // 用户登录
    public static void registerLoginBroadcastReceiver(Context context, LoginBroadcastReceiver broadcast) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_LOGIN);
        registerReceiver(context, broadcast, intentFilter);
    }

    public static void unregisterLoginBroadcastReceiver(Context context, LoginBroadcastReceiver broadcast) {
        context.unregisterReceiver(broadcast);
    }

    /**
     * Unlike logout, the caller supplies the payload; LoginBroadcastReceiver forwards it to the
     * page only when it is non-empty.
     */
    public static void sendLoginBroadcastReceiver(Context context, String data) {
        Intent intent = new Intent(BroadcastReceiverTools.INTENT_LOGIN);
        intent.setPackage(context.getPackageName());
        intent.putExtra(DATA, data);
        context.sendBroadcast(intent);
    }

    // 功能菜单刷新
    public static void registerWorkConfigBroadcastReceiver(Context context, FindFragment.WorkConfigBroadcastReceiver broadcast) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_WORK_CONFIG);
        registerReceiver(context, broadcast, intentFilter);
    }

    public static void unregisterWorkConfigBroadcastReceiver(Context context, FindFragment.WorkConfigBroadcastReceiver broadcast) {
        context.unregisterReceiver(broadcast);
    }

    /**
     * The caller's string is delivered unchanged under DATA on the work-config action.
     */
    public static void sendWorkConfigBroadcastReceiver(Context context, String data) {
        Intent intent = new Intent(BroadcastReceiverTools.INTENT_WORK_CONFIG);
        intent.setPackage(context.getPackageName());
        intent.putExtra(DATA, data);
        context.sendBroadcast(intent);
    }

    // 通知RN登录
    public static void registerNoticeRNLoginBroadcastReceiver(Context context, MyReactActivity.NoticeRNLoginBroadcast broadcast) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_NOTICE_RN_LOGIN);
        registerReceiver(context, broadcast, intentFilter);
    }

    public static void unregisterNoticeRNLoginBroadcastReceiver(Context context, MyReactActivity.NoticeRNLoginBroadcast broadcast) {
        context.unregisterReceiver(broadcast);
    }

    public static void sendNoticeRNLoginBroadcastReceiver(Context context, String data) {
        Intent intent = new Intent(BroadcastReceiverTools.INTENT_NOTICE_RN_LOGIN);
        intent.setPackage(context.getPackageName());
        intent.putExtra(DATA, data);
        context.sendBroadcast(intent);
    }

    // 通知RN登出
    public static void registerNoticeRNLogOutBroadcastReceiver(Context context, MyReactActivity.NoticeRNLogOutBroadcast broadcast) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_NOTICE_RN_LOGOUT);
        registerReceiver(context, broadcast, intentFilter);
    }

    public static void unregisterNoticeRNLogOutBroadcastReceiver(Context context, MyReactActivity.NoticeRNLogOutBroadcast broadcast) {
        context.unregisterReceiver(broadcast);
    }

    /**
     * Sends the fixed NOTICE_RN_DO_LOGOUT payload rather than a caller value.
     */
    public static void sendNoticeRNLogOutBroadcastReceiver(Context context) {
        Intent intent = new Intent(BroadcastReceiverTools.INTENT_NOTICE_RN_LOGOUT);
        intent.setPackage(context.getPackageName());
        intent.putExtra(DATA, NOTICE_RN_DO_LOGOUT);
        context.sendBroadcast(intent);
    }

    // 通知RN收到IM消息
    public static void registerNoticeRNIMMessageBroadcastReceiver(Context context, MyReactActivity.NoticeRNIMMessageBroadcast broadcast) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_IM_MESSAGE);
        registerReceiver(context, broadcast, intentFilter);
    }

    public static void unregisterNoticeRNIMMessageBroadcastReceiver(Context context, MyReactActivity.NoticeRNIMMessageBroadcast broadcast) {
        context.unregisterReceiver(broadcast);
    }

    /**
     * The IM, CMD and push sends share this pattern: caller data under DATA, intent limited to
     * this package, each on its own action so only receivers registered for that action get it.
     */
    public static void sendNoticeRNIMMessageBroadcastReceiver(Context context, String data) {
        Intent intent = new Intent(BroadcastReceiverTools.INTENT_IM_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(DATA, data);
        context.sendBroadcast(intent);
    }

    // 通知RN收到CMD消息
    public static void registerNoticeRNCMDMessageBroadcastReceiver(Context context, MyReactActivity.NoticeRNCMDMessageBroadcast broadcast) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_CMD_MESSAGE);
        registerReceiver(context, broadcast, intentFilter);
    }

    public static void unregisterNoticeRNCMDMessageBroadcastReceiver(Context context, MyReactActivity.NoticeRNCMDMessageBroadcast broadcast) {
        context.unregisterReceiver(broadcast);
    }

    public static void sendNoticeRNCMDMessageBroadcastReceiver(Context context, String data) {
        Intent intent = new Intent(BroadcastReceiverTools.INTENT_CMD_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(DATA, data);
        context.sendBroadcast(intent);
    }

    // 通知RN收到PUSH消息
    public static void registerNoticeRNPushMessageBroadcastReceiver(Context context, MyReactActivity.NoticeRNPushMessageBroadcast broadcast) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_PUSH_MESSAGE);
        registerReceiver(context, broadcast, intentFilter);
    }

    public static void unregisterNoticeRNPushMessageBroadcastReceiver(Context context, MyReactActivity.NoticeRNPushMessageBroadcast broadcast) {
        context.unregisterReceiver(broadcast);
    }

    public static void sendNoticeRNPushMessageBroadcastReceiver(Context context, String data) {
        Intent intent = new Intent(BroadcastReceiverTools.INTENT_PUSH_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(DATA, data);
        context.sendBroadcast(intent);
    }
}
