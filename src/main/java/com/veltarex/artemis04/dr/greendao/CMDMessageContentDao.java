/*
 * Maps CMDMessageContent to table CMDMESSAGE_CONTENT, whose only column is the Long key _id. It is
 * created as INTEGER PRIMARY KEY and filled from the row id after insert.
 */
package com.veltarex.artemis04.dr.greendao;

import com.veltarex.artemis04.dr._message.CMDMessageContent;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

public class CMDMessageContentDao extends EntityDao<CMDMessageContent, Long> {

    public static final String TABLENAME = "CMDMESSAGE_CONTENT";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public CMDMessageContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession, CMDMessageContent.class);
    }
}
