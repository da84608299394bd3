/*
 * Maps ContactsBean to table CONTACTS_BEAN with UID TEXT PRIMARY KEY and UNAME TEXT. Because the
 * key is a String, insert leaves it as the caller set it instead of filling it from the row id.
 */
package com.veltarex.artemis04.dr.greendao;

import com.veltarex.artemis04.dr._find.ContactsBean;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

public class ContactsBeanDao extends EntityDao<ContactsBean, String> {

    public static final String TABLENAME = "CONTACTS_BEAN";

    public static class Properties {
        public final static Property Uid = new Property(0, String.class, "uid", true, "UID");
        public final static Property Uname = new Property(1, String.class, "uname", false, "UNAME");
    }

    public ContactsBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession, ContactsBean.class);
    }
}
