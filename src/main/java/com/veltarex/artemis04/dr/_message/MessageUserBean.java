/*
 * One conversation row. setMsg links the last message by its my_id only, while sendtime and
 * unread_count are set on their own.
 */
package com.veltarex.artemis04.dr._message;

/**
 * greenDAO entity (MessageUserBeanDao): the conversation of my_uid with with_uid, keyed by all_uid;
 * my_id names its last message.
 */
public class MessageUserBean {
    private String all_uid;
    private String my_uid;
    private String with_uid;
    private String my_id;
    private long sendtime;
    /**
     * Starts at 0 on a new row and changes only through setUnread_count.
     */
    private int unread_count;

    public String getAll_uid() {
        return all_uid;
    }

    public void setAll_uid(String all_uid) {
        this.all_uid = all_uid;
    }

    public void setMy_uid(String my_uid) {
        this.my_uid = my_uid;
    }

    public void setWith_uid(String with_uid) {
        this.with_uid = with_uid;
    }

    public void setMy_id(String my_id) {
        this.my_id = my_id;
    }

    /**
     * Passing null clears my_id. Otherwise only the message's my_id is copied, so its send time
     * must be given separately through setSendtime.
     */
    public void setMsg(MessageDataBean msg) {
        this.my_id = msg == null ? null : msg.getMy_id();
    }

    public long getSendtime() {
        return sendtime;
    }

    public void setSendtime(long sendtime) {
        this.sendtime = sendtime;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }
}
