/*
 * Keeps one SignalR hub connection for chat alive and routes what the server pushes into local
 * storage, broadcasts and a notification sound. The constructor builds the Receiver, the Sender,
 * the connection and its proxy, installs a delayed restart on close, and starts the connection.
 * Each successful start ends in initListeners, which binds server method names to handlers that
 * hand messages to the Receiver. The con and hub fields are shared by the start callbacks, the
 * restart runnable, the subscription thread, stop() and getHub(). stop() nulls them, and the null
 * checks in those paths then turn later callbacks into no-ops.
 */
package com.veltarex.service.bg.schat.conn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.veltarex.artemis04.R;
import com.veltarex.artemis04.ui._message.MessageEvent;
import com.veltarex.service.bg.schat.ChatConstant;
import com.veltarex.service.bg.schat.ChatUtils;
import com.veltarex.service.bg.schat.receive.ReceiveBean;
import com.veltarex.service.bg.schat.receive.Receiver;
import com.veltarex.service.bg.schat.send.Sender;
import com.veltarex.service.dr._html5.BroadcastReceiverTools;
import com.veltarex.service.util.SoundPlayer;

import de.greenrobot.event.EventBus;

import g.api.tools.storage.SettingsManager;

import com.github.signalr4j.client.Action;
import com.github.signalr4j.client.ConnectionState;
import com.github.signalr4j.client.ErrorCallback;
import com.github.signalr4j.client.LogLevel;
import com.github.signalr4j.client.Logger;
import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.hubs.HubProxy;
import com.github.signalr4j.client.hubs.SubscriptionHandler1;
import com.github.signalr4j.client.hubs.SubscriptionHandler2;

public class Connector {
    /**
     * Set to null by stop(). The restart runnable and the retry read this field again when they
     * run, so they start nothing once the connector is stopped.
     */
    private HubConnection con;// 创建SignalR连接
    private HubProxy hub;// 创建SignalR的代理对象proxy
    private Receiver receiver;
    private Sender sender;
    public Context context;
    private SoundPlayer soundPlayer;
    private SettingsManager settings;
    /**
     * Becomes true on the first initListeners call and is never reset in this class, so every
     * later successful start skips subscribing again.
     */
    private boolean listening;

    /**
     * my_uid goes to the Receiver, which stores only messages whose own-side uid matches it. If
     * my_uid is null, the first received message sets it.
     */
    public Connector(Context context, String url, String queryString, String my_uid) {
        super();
        this.receiver = new Receiver(context, my_uid);
        this.sender = new Sender(context, this);
        this.context = context;
        this.soundPlayer = new SoundPlayer(context);
        soundPlayer.playRawResource(R.raw.msg_ring);
        settings = new SettingsManager(context);

        // 指定SignalR服务端url
        // 首先创建SignalR的连接con，并添加异常事件
        con = new HubConnection(url,
                queryString,
                true, new Logger() {
            // The empty body discards every log line signalr4j produces.
            @Override
            public void log(final String message, LogLevel level) {
            }
        });

        // 通过连接con，创建SignalR的代理对象proxy
        hub = con.createHubProxy(ChatConstant.getSchatHubName());
        // 此处添加自动重连的代码
        // 当连接被关闭时，重新开启该连接
        final Runnable restart = new Runnable() {
            @Override
            public void run() {
                if (con != null) {
                    con.start().done(new Action<Void>() {
                        public void run(Void obj) {
                            // 创建成功，初始化监听连接
                            initListeners();
                        }
                    }).onError(new ErrorCallback() {
                        @Override
                        public void onError(Throwable err) {
                            // 创建失败
                            ChatUtils.log("！！！连接断开！！！--->");
                            ChatUtils.logError(new Exception(err));
                        }
                    });
                }
            }
        };
        // Restarted 5 s later on the main thread: signalr4j deadlocks when start() runs inside its
        // closed callback, and a hub that can't be reached would be retried without a pause. Set
        // before the start below, whose failure can close the connection at once.
        con.closed(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).postDelayed(restart, 5000);
            }
        });
        // 开启连接，关联服务端的hub
        con.start().done(new Action<Void>() {
            public void run(Void obj) {
                // 创建成功，初始化监听连接
                initListeners();
            }
        }).onError(new ErrorCallback() {
            @Override
            public void onError(Throwable err) {
                // 创建失败
                ChatUtils.log("！！！连接断开！！！--->");
                ChatUtils.logError(new Exception(err));

                // A failed first start gets one immediate retry. Its success path also goes
                // through initListeners.
                if (con != null) {
                    con.start().done(new Action<Void>() {
                        public void run(Void obj) {
                            // 创建成功，初始化监听连接
                            initListeners();
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds the server-side method names to local handlers, once: the proxy keeps them across
     * restarts. The subscriptions are made on a separate thread, so this method returns at once.
     */
    public void initListeners() {
        // Logged before the guard, so it marks every successful start or restart, not only the
        // first.
        ChatUtils.log("！！！已连接！！！--->");
        if (listening) {
            return;
        }
        listening = true;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Reads the field once into a local. A stop() that nulls the field between the
                // check and the subscriptions therefore cannot cause a null dereference here.
                HubProxy hub = Connector.this.hub;
                if (hub != null) {    // 监听连接,定义监听函数
                    //客户端订阅服务端的方法
                    //最终实现：客户端的執行函数和SignalR的监听函数绑定
                    hub.on("onReciveImMessage", new SubscriptionHandler1<ReceiveBean.ImMsgBean>() {
                                @Override
                                public void run(ReceiveBean.ImMsgBean msgBean) {
                                    ChatUtils.logReceiveData(msgBean.toString());
                                    receiver.receive(msgBean, false, false);//接收消息
                                    if (msgBean != null && !msgBean.fromme) {//非自己发的消息
                                        if (settings.getBoolean("RECEIVE_MSG_PLAY_SOUND", true)) {
                                            soundPlayer.playIfNormalMode();
                                        }
                                    }
                                }
                            },
                            ReceiveBean.ImMsgBean.class);
                    // Same storage and sound rule as onReciveImMessage. Before the sound check,
                    // the bean is also serialized to JSON with Gson and sent out through
                    // BroadcastReceiverTools.
                    hub.on("onReciveChatMessage", new SubscriptionHandler1<ReceiveBean.ImMsgBean>() {
                                @Override
                                public void run(ReceiveBean.ImMsgBean msgBean) {
                                    ChatUtils.logReceiveData(msgBean.toString());
                                    receiver.receive(msgBean, false, false);//接收消息
                                    String param = new Gson().toJson(msgBean);
                                    BroadcastReceiverTools.sendNoticeRNIMMessageBroadcastReceiver(context, param);

                                    if (msgBean != null && !msgBean.fromme) {//非自己发的消息
                                        if (settings.getBoolean("RECEIVE_MSG_PLAY_SOUND", true)) {
                                            soundPlayer.playIfNormalMode();
                                        }
                                    }
                                }
                            },
                            ReceiveBean.ImMsgBean.class);

                    // Server-reported errors are only logged, with the code and the text joined by
                    // "&".
                    hub.on("onerror", new SubscriptionHandler2<Integer, String>() {
                                @Override
                                public void run(Integer code, String msg) {
                                    ChatUtils.logReceiveError("onerror - " + code.toString() + "&" + msg);
                                }
                            },
                            Integer.class, String.class);

                    // User changes are only logged here. Nothing is stored.
                    hub.on("onuserchange", new SubscriptionHandler2<Integer, ReceiveBean.MsgItemUser>() {
                                @Override
                                public void run(Integer type, ReceiveBean.MsgItemUser item) {
                                    ChatUtils.logReceiveData("onuserchange - " + type.toString() + "&"
                                            + item.unickename
                                            + "__" + item.uid + "__" + item.uname + "__" + item.uheader);
                                }
                            },
                            Integer.class, ReceiveBean.MsgItemUser.class);

                    // Command messages are timed against the previous one. For example, the first
                    // one after construction sees previousMsgTime 0, so elapsedMs equals the
                    // current epoch milliseconds, far above any threshold. The sound plays for
                    // every non-null command message, whoever sent it.
                    hub.on("onReciveCmdMessage", new SubscriptionHandler1<ReceiveBean.CMDMsgBean>() {
                                @Override
                                public void run(ReceiveBean.CMDMsgBean msgBean) {
                                    currentMsgTime = System.currentTimeMillis();
                                    long elapsedMs = currentMsgTime - previousMsgTime;
                                    // The Receiver uses elapsedMs to decide whether a wf_todo
                                    // message raises an event.
                                    receiver.receiveCMDMsg(msgBean, elapsedMs);
                                    String param = new Gson().toJson(msgBean);
                                    BroadcastReceiverTools.sendNoticeRNCMDMessageBroadcastReceiver(context, param);
                                    // Updated only after receiveCMDMsg, so the Receiver sees the
                                    // gap to the previous message and not zero.
                                    previousMsgTime = currentMsgTime;
                                    // Posts MessageEvent 23 with the command bean as the third
                                    // argument.
                                    EventBus.getDefault().post(new MessageEvent(23, null, msgBean));

                                    ChatUtils.logReceiveData(msgBean.toString());
                                    if (msgBean != null) {
                                        if (settings.getBoolean("RECEIVE_MSG_PLAY_SOUND", true)) {
                                            soundPlayer.playIfNormalMode();
                                        }
                                    }
                                }
                            },
                            ReceiveBean.CMDMsgBean.class);
                }
            }
        };
        // Subscribing runs on a new thread, so a handler can be bound a moment after the
        // connection reports itself started.
        new Thread(run).start();
    }

    /**
     * Used only by the onReciveCmdMessage handler. A value of 0 means no command message has
     * arrived yet.
     */
    private long previousMsgTime = 0;//上一条消息的接收时间
    private long currentMsgTime = 0;

    /**
     * Tears down the sender, then the proxy and the connection. The try keeps a failure here from
     * reaching the caller.
     */
    public void stop() {
        ChatUtils.log("！！！连接断开！！！--->");
        // 关闭连接
        try {
            // Released and nulled first, so a second stop() call skips it.
            if (sender != null) {
                sender.recycle();
                sender = null;
            }
            if (con != null) {
                HubConnection stopping = con;
                // Cleared first so that a pending initListeners run subscribes nothing and a
                // pending restart starts nothing, even if signalr4j fails below.
                con = null;
                hub = null;
                // signalr4j's stop() throws while connecting and can deadlock while reconnecting.
                if (stopping.getState() == ConnectionState.Connected) {
                    stopping.stop();
                } else {
                    stopping.disconnect();
                }
            }
        } catch (Exception e) {
            // Failures are printed and swallowed. con and hub are already null by this point.
            e.printStackTrace();
        }
    }

    /**
     * Returns null whenever the connector is stopped or not connected, so callers must handle
     * null.
     */
    public HubProxy getHub() {
        // Only while connected: signalr4j never answers a call made without a connection.
        return con != null && con.getState() == ConnectionState.Connected ? hub : null;
    }

    /**
     * stop() never clears the Receiver, so it stays usable after the connection is torn down.
     */
    public Receiver getReceiver() {
        return receiver;
    }
}
