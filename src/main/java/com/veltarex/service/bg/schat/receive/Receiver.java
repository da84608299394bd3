/*
 * Persists chat traffic through greenDAO and keeps one summary row per conversation. receive maps
 * an IM message to a MessageDataBean, inserts it, creates or updates the conversation's
 * MessageUserBean, and posts that bean on EventBus. receiveLocal first shapes a locally sent
 * message like a server one, then calls receive. receiveCMDMsg appends command messages to a
 * cached list and raises an event for some functions. Both receive methods are synchronized on the
 * instance, so calls from the hub thread and from local sends do not interleave their database
 * reads and writes.
 */
package com.veltarex.service.bg.schat.receive;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.veltarex.artemis04.dr._message.MessageDataBean;
import com.veltarex.artemis04.dr._message.MessageUserBean;
import com.veltarex.artemis04.dr.greendao.CMDMessageBeanDao;
import com.veltarex.artemis04.dr.greendao.CMDMessageContentDao;
import com.veltarex.artemis04.dr.greendao.CMDMessageExtendDao;
import com.veltarex.artemis04.dr.greendao.MessageDataBeanDao;
import com.veltarex.artemis04.dr.greendao.MessageUserBeanDao;
import com.veltarex.artemis04.ui._message.MessageEvent;
import com.veltarex.service.bg.schat.ChatUtils;
import com.veltarex.service.bg.schat.send.SendEvent;
import com.veltarex.service.util.DbManager;

import de.greenrobot.event.EventBus;

import g.api.tools.ghttp.ValueUtils;
import g.api.tools.cache.CacheManager;

import java.util.Calendar;
import java.util.LinkedList;

public class Receiver {
    /**
     * Filters incoming messages. If it is null at construction, receive sets it from the first
     * message.
     */
    private String my_uid;
    private MessageDataBeanDao daoMsg;
    private MessageUserBeanDao daoUser;
    private CacheManager mCache;
    private CMDMessageBeanDao cmdMsgBeanDao;
    private CMDMessageContentDao contentDao;
    private CMDMessageExtendDao extendDao;

    public Receiver(Context context, String uid) {
        super();
        this.my_uid = uid;
        daoMsg = DbManager.getInstance(context).getDaoSession().getMessageDataBeanDao();
        daoUser = DbManager.getInstance(context).getDaoSession().getMessageUserBeanDao();
        cmdMsgBeanDao = DbManager.getInstance(context).getDaoSession().getCMDMessageBeanDao();
        contentDao = DbManager.getInstance(context).getDaoSession().getCMDMessageContentDao();
        extendDao = DbManager.getInstance(context).getDaoSession().getCMDMessageExtendDao();
        mCache = CacheManager.getInstance(context);
    }

    /**
     * A null event is ignored. event.msg must be non-null, or the length call throws.
     */
    public void receiveLocal(SendEvent event) {
        if (event != null) {
            ReceiveBean.ImMsgBean msg = new ReceiveBean.ImMsgBean();
            msg.id = event.local_msg_id;
            msg.msg = event.msg;
            msg.msg_len = event.msg.length();
            msg.msg_type = event.msg_type;
            msg.system = false;
            msg.fromme = true;
            // Stored in seconds, the unit the 10 * 60 gap check in receive assumes.
            msg.sendtime = Calendar.getInstance().getTimeInMillis() / 1000;
            msg.readtime = msg.sendtime;
            ReceiveBean.MsgItemUser from = new ReceiveBean.MsgItemUser();
            ReceiveBean.MsgItemUser to = new ReceiveBean.MsgItemUser();

            from.uid = event.from_uid;
            from.uname = event.from_uname;
            from.uheader = event.from_uheader;

            to.uid = event.to_uid;
            to.uname = event.to_uname;
            to.uheader = event.to_uheader;

            msg.from = from;
            msg.to = to;

            if (event.ext != null) {
                // A malformed ext string makes Gson throw, and then nothing is stored.
                msg.msg_ext = new Gson().fromJson(event.ext, JsonElement.class);
            }

            receive(msg, true, event.is_local_send_fail);
        }
    }

    public synchronized void receive(final ReceiveBean.ImMsgBean msg, boolean isLocal, boolean isLocalSendFail) {
        if (msg == null) {
            return;
        }

        // System messages sent by this user are dropped before anything is written.
        if (msg.fromme && msg.system) {
            //自己发出的系统消息
            return;
        }

        String msg_my_uid;
        String to_uid;
        String all_uid;

        // from and to must be non-null. For example, a message with fromme false, from uid "b" and
        // to uid "a" gives msg_my_uid "a" and to_uid "b".
        msg_my_uid = msg.fromme ? msg.from.uid : msg.to.uid;
        to_uid = msg.fromme ? msg.to.uid : msg.from.uid;
        all_uid = ChatUtils.getAllUid(msg_my_uid, to_uid);
        String my_id = ChatUtils.getMyId(msg_my_uid, msg.id);

        if (my_uid == null) {
            my_uid = msg_my_uid;
        }

        //可能有页面还在用之前登录的用户，要过滤
        if (msg_my_uid.equals(my_uid)) {
            boolean is_new_user = false;
            MessageDataBean msgBean = new MessageDataBean();

            // A failed local send replaces any earlier row with the same local id, and the new row
            // is flagged as failed.
            if (isLocal && isLocalSendFail) {
                ChatUtils.deleteMessageDataBeanFromDB(daoMsg, msg.id);
                msgBean.setIs_local_send_fail(true);
            }

            // When the server returns this user's message carrying android_local_msg_id, the local
            // row with that id is deleted. That id is recorded as id_local only if the delete
            // reports success.
            if (!isLocal && msg.msg_ext != null) {
                ReceiveBean.MsgItemExt ext = new Gson().fromJson(msg.msg_ext, ReceiveBean.MsgItemExt.class);
                if (ext != null && ext.android_local_msg_id != null) {
                    if (ChatUtils.deleteMessageDataBeanFromDB(daoMsg, ext.android_local_msg_id)) {
                        msgBean.setId_local(ext.android_local_msg_id);
                    }
                }
            }

            msgBean.setMy_id(my_id);
            msgBean.setId(msg.id);
            msgBean.setAppid(msg.appid);
            msgBean.setMsg(msg.msg);
            msgBean.setMsg_ext(msg.msg_ext != null ? msg.msg_ext.toString() : "");
            msgBean.setMsg_type(msg.msg_type);
            msgBean.setSendtime(msg.sendtime);
            msgBean.setReadtime(msg.readtime);
            msgBean.setSystem(msg.system);
            msgBean.setFromme(msg.fromme);
            msgBean.setMsg_len(msg.msg_len);

            msgBean.setMy_uid(msg_my_uid);
            msgBean.setWith_uid(to_uid);

            msgBean.setFrom_uid(msg.from.uid);
            msgBean.setFrom_uname(msg.from.uname);
            msgBean.setFrom_unickename(msg.from.unickename);
            msgBean.setFrom_uheader(msg.from.uheader);

            msgBean.setTo_uid(msg.to.uid);
            msgBean.setTo_uname(msg.to.uname);
            msgBean.setTo_unickename(msg.to.unickename);
            msgBean.setTo_uheader(msg.to.uheader);

            // Messages sent by this user count as read, and messages from others as unread.
            msgBean.setIs_read(msg.fromme);
            msgBean.setIs_local(isLocal);

            // all_uid combines both uids, so there is one conversation row per pair.
            MessageUserBean msgUser = ChatUtils.getMessageUserBeanFromDB(daoUser, all_uid);
            if (msgUser == null) {
                //第一次接受此人发的消息
                msgUser = new MessageUserBean();
                is_new_user = true;
                msgBean.setIs_show_time(true);
            } else {
                // Sendtimes are compared in seconds. If the conversation last had 1000, a message
                // at 1700 gives a gap of 700, which is more than 600, so the time is shown. A
                // message at 1500 gives 500, so it is not.
                if (msgBean.getSendtime() - msgUser.getSendtime() > 10 * 60) {
                    msgBean.setIs_show_time(true);
                } else {
                    msgBean.setIs_show_time(false);
                }
            }

            // The count resets to 0 on this user's own message. Otherwise it grows by one.
            msgUser.setUnread_count(msgBean.getIs_read() ?
                    0 : (ValueUtils.toInt(msgUser.getUnread_count()) + 1));
            msgUser.setMsg(msgBean);
            msgUser.setMy_uid(msg_my_uid);
            msgUser.setWith_uid(to_uid);
            msgUser.setAll_uid(all_uid);
            msgUser.setMy_id(my_id);
            msgUser.setSendtime(msg.sendtime);

            // The message row is written before the conversation row. The EventBus post follows
            // both writes.
            DbManager.insert(daoMsg, msgBean);
            if (is_new_user) {
                DbManager.insert(daoUser, msgUser);
            } else {
                DbManager.update(daoUser, msgUser);
            }
            EventBus.getDefault().post(msgUser);
        }
    }

    public synchronized void receiveCMDMsg(ReceiveBean.CMDMsgBean msgBean, long elapsedMs) {
        if (msgBean == null) {
            return;
        }
        LinkedList<ReceiveBean.CMDMsgBean> list = null;

        // The whole list is read from the cache, appended to and written back on each call. This
        // happens before any filtering, so command messages without content are still kept.
        list = (LinkedList<ReceiveBean.CMDMsgBean>) mCache.getAsObject("cache_key_cmd_msg");
        if (list == null) {
            list = new LinkedList<ReceiveBean.CMDMsgBean>();
        }
        list.add(msgBean);
        mCache.put("cache_key_cmd_msg", list);

        // 处理自定义消息: content & extend
        if (msgBean.content == null || msgBean.content.extend == null) {
            return;
        }

        if (TextUtils.isEmpty(msgBean.content.extend.func)) {
            return;
        }

        switch (msgBean.content.extend.func) {
            case "wf_todo":
                // The threshold is 5000 ms since the previous command message of any kind. A gap
                // of 3000 ms posts nothing, and a gap of 6000 ms posts MessageEvent 11.
                if (elapsedMs > 5 * 1000) {
                    EventBus.getDefault().post(new MessageEvent(11, null, null));
                }
                break;
            default:
                break;
        }
    }
}
