/*
 * Maps CMDMessageBean to table CMDMESSAGE_BEAN with one Long key column _id, created as INTEGER
 * PRIMARY KEY. EntityDao writes the SQLite row id into id after each insert.
 */
package com.veltarex.artemis04.dr.greendao;

import com.veltarex.artemis04.dr._message.CMDMessageBean;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

public class CMDMessageBeanDao extends EntityDao<CMDMessageBean, Long> {

    public static final String TABLENAME = "CMDMESSAGE_BEAN";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }

    public CMDMessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession, CMDMessageBean.class);
    }
}
