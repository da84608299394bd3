/*
 * Plain entity with a setter for each of its 26 fields and getters for only six of them: my_id,
 * sendtime, is_read, msg, fromme and is_local_send_fail. The from_* and to_* groups hold parallel
 * uid, uname, unickename and uheader values, and with_uid matches the with_uid of MessageUserBean.
 */
package com.veltarex.artemis04.dr._message;

/**
 * greenDAO entity (MessageDataBeanDao): one chat message of the account my_uid, keyed by my_id.
 */
public class MessageDataBean {
    /**
     * MessageUserBean.setMsg copies this value to point a conversation at its last message. It
     * must be set before the message is handed to that setter, or the conversation ends up
     * pointing at null.
     */
    private String my_id;
    private String id;
    private String appid;
    private String msg;
    private String msg_ext;
    private int msg_type;
    /**
     * A plain long like readtime; its unit is whatever the caller of setSendtime passes.
     * MessageUserBean keeps its own sendtime, which setMsg does not copy from here.
     */
    private long sendtime;
    private long readtime;
    private boolean system;
    private boolean fromme;
    private int msg_len;
    private String my_uid;
    private String with_uid;
    private String from_uid;
    private String from_uname;
    private String from_unickename;
    private String from_uheader;
    private String to_uid;
    private String to_uname;
    private String to_unickename;
    private String to_uheader;
    /**
     * Primitive booleans start as false, so a new message reads back false from getIs_read,
     * getFromme and getIs_local_send_fail until their setters are called.
     */
    private boolean is_read;
    private boolean is_local;
    private boolean is_local_send_fail;
    private String id_local;
    private boolean is_show_time;

    public void setMy_id(String my_id) {
        this.my_id = my_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsg_ext(String msg_ext) {
        this.msg_ext = msg_ext;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public void setSendtime(long sendtime) {
        this.sendtime = sendtime;
    }

    public void setReadtime(long readtime) {
        this.readtime = readtime;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public void setFromme(boolean fromme) {
        this.fromme = fromme;
    }

    public void setMsg_len(int msg_len) {
        this.msg_len = msg_len;
    }

    public void setMy_uid(String my_uid) {
        this.my_uid = my_uid;
    }

    public void setWith_uid(String with_uid) {
        this.with_uid = with_uid;
    }

    public void setFrom_uid(String from_uid) {
        this.from_uid = from_uid;
    }

    public void setFrom_uname(String from_uname) {
        this.from_uname = from_uname;
    }

    public void setFrom_unickename(String from_unickename) {
        this.from_unickename = from_unickename;
    }

    public void setFrom_uheader(String from_uheader) {
        this.from_uheader = from_uheader;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public void setTo_uname(String to_uname) {
        this.to_uname = to_uname;
    }

    public void setTo_unickename(String to_unickename) {
        this.to_unickename = to_unickename;
    }

    public void setTo_uheader(String to_uheader) {
        this.to_uheader = to_uheader;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public void setIs_local(boolean is_local) {
        this.is_local = is_local;
    }

    public void setIs_local_send_fail(boolean is_local_send_fail) {
        this.is_local_send_fail = is_local_send_fail;
    }

    public void setId_local(String id_local) {
        this.id_local = id_local;
    }

    public void setIs_show_time(boolean is_show_time) {
        this.is_show_time = is_show_time;
    }

    public String getMy_id() {
        return my_id;
    }

    public long getSendtime() {
        return sendtime;
    }

    /**
     * Boolean getters keep the "get" prefix and the field name as written, giving getIs_read
     * rather than isRead.
     */
    public boolean getIs_read() {
        return is_read;
    }

    public String getMsg() {
        return msg;
    }

    public boolean getFromme() {
        return fromme;
    }

    public boolean getIs_local_send_fail() {
        return is_local_send_fail;
    }
}
