/*
 * Starts the React Native page named by the extra "pageName" and passes the other extras to it as
 * props. On its first creation for an application, it registers five receivers that pass login,
 * logout, IM, command and push notices to JS as device events. Each receiver sends the broadcast's
 * DATA string under its own event name through ReactNativeManager.nativeCallRN. Every creation
 * also asks ChatUtils to connect the chat service.
 */
package com.veltarex.artemis04.ui._home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.veltarex.ReactNativeManager;
import com.veltarex.service.bg.schat.ChatUtils;
import com.veltarex.service.dr._html5.BroadcastReceiverTools;

/**
 * 启动页: hosts the RN page named by the extra "pageName" (MAIN_PAGE when none; the other extras are its props)
 * and passes the app's notices to JS as device events; connects the chat of a saved login.
 */
public class MyReactActivity extends BaseReactActivity {

    public static final String MAIN_PAGE = "Main";

    /**
     * The application context the notice receivers were registered with; a static field, so it
     * survives individual activities.
     */
    private static Context noticeReceiverContext;

    @Override
    protected String getMainComponentName() {
        String pageName = getIntent().getStringExtra("pageName");
        // An empty or missing extra falls back to "Main".
        return TextUtils.isEmpty(pageName) ? MAIN_PAGE : pageName;
    }

    @Override
    protected Bundle getLaunchOptions() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Removed so the page's props hold only the other extras; with no extras the props are
            // null.
            extras.remove("pageName");
        }
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once per app, however many RN pages are open: each notice reaches JS once.
        Context app = getApplicationContext();
        // Registration happens only when the application context changed, e.g. the first
        // MyReactActivity of a process.
        if (noticeReceiverContext != app) {
            noticeReceiverContext = app;
            BroadcastReceiverTools.registerNoticeRNLoginBroadcastReceiver(app, new NoticeRNLoginBroadcast());
            BroadcastReceiverTools.registerNoticeRNLogOutBroadcastReceiver(app, new NoticeRNLogOutBroadcast());
            BroadcastReceiverTools.registerNoticeRNIMMessageBroadcastReceiver(app, new NoticeRNIMMessageBroadcast());
            BroadcastReceiverTools.registerNoticeRNCMDMessageBroadcastReceiver(app, new NoticeRNCMDMessageBroadcast());
            BroadcastReceiverTools.registerNoticeRNPushMessageBroadcastReceiver(app, new NoticeRNPushMessageBroadcast());
        }
        // Called on each creation with false as its second argument.
        ChatUtils.connChatService(this, false);
    }

    /** Sends the broadcast's data to JS as the event. */
    private static class NoticeRNBroadcast extends BroadcastReceiver {
        /**
         * The JS event name; each subclass fixes one.
         */
        private final String event;

        NoticeRNBroadcast(String event) {
            this.event = event;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The DATA extra is passed as a string, null when absent.
            ReactNativeManager.nativeCallRN(event, intent.getStringExtra(BroadcastReceiverTools.DATA));
        }
    }

    public static class NoticeRNLoginBroadcast extends NoticeRNBroadcast {
        public NoticeRNLoginBroadcast() {
            super("UserLogin");
        }
    }

    public static class NoticeRNLogOutBroadcast extends NoticeRNBroadcast {
        public NoticeRNLogOutBroadcast() {
            super("UserLogout");
        }
    }

    public static class NoticeRNIMMessageBroadcast extends NoticeRNBroadcast {
        public NoticeRNIMMessageBroadcast() {
            super("ReceiveIMMessage");
        }
    }

    public static class NoticeRNCMDMessageBroadcast extends NoticeRNBroadcast {
        public NoticeRNCMDMessageBroadcast() {
            super("ReceiveCMDMessage");
        }
    }

    public static class NoticeRNPushMessageBroadcast extends NoticeRNBroadcast {
        public NoticeRNPushMessageBroadcast() {
            super("ReceivePushMessage");
        }
    }
}
