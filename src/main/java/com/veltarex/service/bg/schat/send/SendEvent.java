package com.veltarex.service.bg.schat.send;

/**
 * Posted on EventBus to send a chat message; ext is JSON text and goes to the hub as written.
 */
public class SendEvent {
    public String local_msg_id;
    public String msg;
    public int msg_type;
    public String from_uid;
    public String from_uname;
    public String from_uheader;
    public String to_uid;
    public String to_uname;
    public String to_uheader;
    public String ext;
    public boolean is_local_send_fail;
    public transient SendCallBack sendMsgCallBack;
}
