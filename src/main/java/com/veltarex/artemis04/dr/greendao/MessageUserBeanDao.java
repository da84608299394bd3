/*
 * Persists one row per conversation in table MESSAGE_USER_BEAN, keyed by the String all_uid.
 * MessageChatActivity compares a conversation's all_uid with ChatUtils.getAllUid(own uid, other
 * uid) to decide whether to reload, so this key stands for a pair of users.
 */
package com.veltarex.artemis04.dr.greendao;

import com.veltarex.artemis04.dr._message.MessageUserBean;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

public class MessageUserBeanDao extends EntityDao<MessageUserBean, String> {

    public static final String TABLENAME = "MESSAGE_USER_BEAN";

    public static class Properties {
        /**
         * Primary key, so a conversation with the same all_uid replaces rather than duplicates.
         */
        public final static Property All_uid = new Property(0, String.class, "all_uid", true, "ALL_UID");
        public final static Property My_uid = new Property(1, String.class, "my_uid", false, "MY_UID");
        public final static Property With_uid = new Property(2, String.class, "with_uid", false, "WITH_UID");
        public final static Property My_id = new Property(3, String.class, "my_id", false, "MY_ID");
        public final static Property Sendtime = new Property(4, long.class, "sendtime", false, "SENDTIME");
        public final static Property Unread_count = new Property(5, int.class, "unread_count", false, "UNREAD_COUNT");
    }

    public MessageUserBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession, MessageUserBean.class);
    }
}
