/*
 * Holds the Gson-mapped payloads the chat hub delivers. These are a chat message with its sender
 * and receiver users, a serializable extension carrying a local message id, and a command message
 * that nests content and extend objects. The message types print themselves as JSON through Gson.
 */
package com.veltarex.service.bg.schat.receive;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * The payloads the chat hub sends (sendtime and readtime in seconds).
 */
public class ReceiveBean {

    public static class ImMsgBean {
        public String id;
        public String appid;
        public String msg;
        public int msg_len;
        public int msg_type;
        public boolean system;
        public boolean fromme;
        public long sendtime;
        public long readtime;
        public MsgItemUser from;
        public MsgItemUser to;
        /**
         * Kept as a raw JSON tree so that an extension of any shape parses; callers convert it
         * further as needed.
         */
        public JsonElement msg_ext;

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    public static class MsgItemUser {
        public String uid;
        public String uname;
        public String unickename;
        public String uheader;
    }

    /**
     * Serializable so it can be stored through CacheManager in ChatUtils.savePushData.
     */
    public static class MsgItemExt implements Serializable {
        public String android_local_msg_id;
    }

    public static class CMDMsgBean implements Serializable {
        public Content content;

        public static class Content implements Serializable {
            public Extend extend;
        }

        public static class Extend implements Serializable {
            public String func;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
