/*
 * Maps CMDMessageExtend to table CMDMESSAGE_EXTEND with two columns: _id as INTEGER PRIMARY KEY at
 * ordinal 0 and FUNC as TEXT at ordinal 1. The Long id is set from the row id after insert.
 */
package com.veltarex.artemis04.dr.greendao;

import com.veltarex.artemis04.dr._message.CMDMessageExtend;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

public class CMDMessageExtendDao extends EntityDao<CMDMessageExtend, Long> {

    public static final String TABLENAME = "CMDMESSAGE_EXTEND";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Func = new Property(1, String.class, "func", false, "FUNC");
    }

    public CMDMessageExtendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession, CMDMessageExtend.class);
    }
}
