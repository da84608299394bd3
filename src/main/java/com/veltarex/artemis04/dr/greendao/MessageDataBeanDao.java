/*
 * Persists chat messages through greenDAO in table MESSAGE_DATA_BEAN, keyed by the String my_id.
 * Properties maps each of the 26 MessageDataBean fields, by ordinal, to a column that queries can
 * name. MessageChatActivity builds its query from these: it filters on My_uid and With_uid and
 * sorts by Sendtime. It reads the shown text from msg, fromme and is_local_send_fail. The
 * constructor passes the config, the session and the entity class to EntityDao, which does the
 * work.
 */
package com.veltarex.artemis04.dr.greendao;

import com.veltarex.artemis04.dr._message.MessageDataBean;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

public class MessageDataBeanDao extends EntityDao<MessageDataBean, String> {

    public static final String TABLENAME = "MESSAGE_DATA_BEAN";

    /**
     * Each Property gives its ordinal, Java type, field name, whether it is the primary key, and
     * its column name. The ordinals run 0 to 25 without gaps and set each value's position in a
     * row, so adding a field means taking the next ordinal rather than renumbering the others.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key, matching the String key type declared on the
         * class.
         */
        public final static Property My_id = new Property(0, String.class, "my_id", true, "MY_ID");
        public final static Property Id = new Property(1, String.class, "id", false, "ID");
        public final static Property Appid = new Property(2, String.class, "appid", false, "APPID");
        public final static Property Msg = new Property(3, String.class, "msg", false, "MSG");
        public final static Property Msg_ext = new Property(4, String.class, "msg_ext", false, "MSG_EXT");
        public final static Property Msg_type = new Property(5, int.class, "msg_type", false, "MSG_TYPE");
        public final static Property Sendtime = new Property(6, long.class, "sendtime", false, "SENDTIME");
        public final static Property Readtime = new Property(7, long.class, "readtime", false, "READTIME");
        public final static Property System = new Property(8, boolean.class, "system", false, "SYSTEM");
        public final static Property Fromme = new Property(9, boolean.class, "fromme", false, "FROMME");
        public final static Property Msg_len = new Property(10, int.class, "msg_len", false, "MSG_LEN");
        public final static Property My_uid = new Property(11, String.class, "my_uid", false, "MY_UID");
        public final static Property With_uid = new Property(12, String.class, "with_uid", false, "WITH_UID");
        public final static Property From_uid = new Property(13, String.class, "from_uid", false, "FROM_UID");
        public final static Property From_uname = new Property(14, String.class, "from_uname", false, "FROM_UNAME");
        public final static Property From_unickename = new Property(15, String.class, "from_unickename", false, "FROM_UNICKENAME");
        public final static Property From_uheader = new Property(16, String.class, "from_uheader", false, "FROM_UHEADER");
        public final static Property To_uid = new Property(17, String.class, "to_uid", false, "TO_UID");
        public final static Property To_uname = new Property(18, String.class, "to_uname", false, "TO_UNAME");
        public final static Property To_unickename = new Property(19, String.class, "to_unickename", false, "TO_UNICKENAME");
        public final static Property To_uheader = new Property(20, String.class, "to_uheader", false, "TO_UHEADER");
        public final static Property Is_read = new Property(21, boolean.class, "is_read", false, "IS_READ");
        public final static Property Is_local = new Property(22, boolean.class, "is_local", false, "IS_LOCAL");
        public final static Property Is_local_send_fail = new Property(23, boolean.class, "is_local_send_fail", false, "IS_LOCAL_SEND_FAIL");
        public final static Property Id_local = new Property(24, String.class, "id_local", false, "ID_LOCAL");
        public final static Property Is_show_time = new Property(25, boolean.class, "is_show_time", false, "IS_SHOW_TIME");
    }

    public MessageDataBeanDao(DaoConfig config, DaoSession daoSession) {
        // The entity class is passed explicitly.
        super(config, daoSession, MessageDataBean.class);
    }
}
