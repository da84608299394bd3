/*
 * Manages the app-wide chat hub connection and gathers small chat helpers: key builders that join
 * a uid with another id, greenDAO lookups and deletes for stored messages, caching of push data,
 * and tagged logging. The connector and its token are static state guarded by the ChatUtils class
 * lock. Both connChatService and the logout receiver take that lock before they stop or replace
 * the connector. connChatService can be called repeatedly, and it builds a connector only when
 * none is running.
 */
package com.veltarex.service.bg.schat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.veltarex.AppConfig;
import com.veltarex.artemis04.dr._message.MessageDataBean;
import com.veltarex.artemis04.dr._message.MessageUserBean;
import com.veltarex.artemis04.dr.greendao.MessageDataBeanDao;
import com.veltarex.artemis04.dr.greendao.MessageUserBeanDao;
import com.veltarex.service.bg.schat.conn.Connector;
import com.veltarex.service.bg.schat.receive.ReceiveBean;
import com.veltarex.service.bg.schat.send.SendEvent;
import com.veltarex.service.dr._html5.BroadcastReceiverTools;
import com.veltarex.service.dr._html5.LogoutBroadcastReceiver;
import com.veltarex.service.dr._member.LoginResultBean;
import com.veltarex.service.util.ServiceUtil;

import g.api.tools.cache.CacheManager;

import java.util.List;

public class ChatUtils {
    private static final String TAG = "schat";
    /**
     * The running hub connection, or null when stopped; it is read and replaced only under the
     * ChatUtils class lock.
     */
    private static Connector connector;
    /**
     * The chat token the current connector was built with; on reconnect it is compared with the
     * login's token to decide whether to replace the connector.
     */
    private static String connectorToken;
    /**
     * The context the logout receiver was registered on. It always holds an application context,
     * so repeated calls register the receiver only once for that context.
     */
    private static Context logoutReceiverContext;

    /**
     * Keeps one hub connection for the logged-in user (the hub URL from the settings, the chat token
     * and uid from the login result); reconnect replaces a running one of another chat token (one
     * still starting can't be stopped cleanly). Without a login, or on a logout broadcast, it stops.
     */
    public static synchronized void connChatService(Context context, boolean reconnect) {
        final Context app = context.getApplicationContext();
        LoginResultBean login = ServiceUtil.isLoggedIn(app) ? ServiceUtil.getLoginResult(app) : null;
        // Example: reconnect with the same token keeps the running connector; reconnect with a new
        // token, or no login at all, stops it first.
        if (connector != null && (login == null || reconnect && !TextUtils.equals(login.schat_token, connectorToken))) {
            connector.stop();
            connector = null;
        }
        // Returns early when a connector survived the check above, or when there is no login or
        // chat token to connect with.
        if (connector != null || login == null || TextUtils.isEmpty(login.schat_token)) {
            return;
        }
        connectorToken = login.schat_token;
        // The token is URL-encoded into the query string so characters such as & or = in it can't
        // split the parameters.
        connector = new Connector(app, AppConfig.getChatHubUrl(), "token=" + Uri.encode(login.schat_token), login.uid);
        if (logoutReceiverContext != app) {
            logoutReceiverContext = app;
            BroadcastReceiverTools.registerLogoutBroadcastReceiver(app, new LogoutBroadcastReceiver(null) {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Takes the same class lock as the synchronized connChatService, so a logout
                    // can't interleave with a reconnect.
                    synchronized (ChatUtils.class) {
                        if (connector != null) {
                            connector.stop();
                            connector = null;
                        }
                    }
                }
            });
        }
    }

    /**
     * Keys built here join the two ids with an underscore, e.g. 12 and 34 give "12_34"; getMyId
     * builds its key the same way.
     */
    public static String getAllUid(String my_uid, String with_uid) {
        return my_uid + "_" + with_uid;
    }

    public static String getMyId(String my_uid, String msg_id) {
        return my_uid + "_" + msg_id;
    }

    /**
     * Deletes the rows of the message id; true when there were any.
     */
    public static boolean deleteMessageDataBeanFromDB(MessageDataBeanDao dao, String id) {
        if (id == null) {
            return false;
        }
        // The matching rows are fetched before the delete so that whether any existed can still be
        // reported afterwards.
        List<MessageDataBean> rows = dao.queryBuilder().where(MessageDataBeanDao.Properties.Id.eq(id)).list();
        dao.deleteInTx(rows);
        return !rows.isEmpty();
    }

    public static MessageUserBean getMessageUserBeanFromDB(MessageUserBeanDao dao, String all_uid) {
        return dao.load(all_uid);
    }

    public static void savePushData(Context context, ReceiveBean.MsgItemExt ext) {
        // A null extension is ignored, which leaves any earlier cached push data in place.
        if (ext != null) {
            CacheManager.getInstance(context).put("cache_key_push_data", ext);
        }
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logError(Exception e) {
        Log.e(TAG, "error", e);
    }

    public static void logReceiveData(String data) {
        Log.d(TAG, "receive: " + data);
    }

    public static void logReceiveError(String data) {
        Log.e(TAG, "receive: " + data);
    }

    public static void logSendData(SendEvent event) {
        Log.d(TAG, "send to " + event.to_uid + " (" + event.msg_type + "): " + event.msg + " " + event.ext);
    }

    public static void logSendCallBackData(String data) {
        Log.d(TAG, "send result: " + data);
    }
}
