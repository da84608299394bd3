/*
 * Maps EngineeringStructureBean rows to the ENGINEERING_STRUCTURE_BEAN table for greenDAO, keyed
 * by a String id. Properties names each column with its ordinal, and the constructor hands the
 * config and session to EntityDao together with the entity class.
 */
package com.veltarex.artemis04.dr.greendao;

import com.veltarex.artemis04.dr._home.EngineeringStructureBean;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

public class EngineeringStructureBeanDao extends EntityDao<EngineeringStructureBean, String> {

    public static final String TABLENAME = "ENGINEERING_STRUCTURE_BEAN";

    public static class Properties {
        /**
         * The true flag makes wbsid the primary key, which is why the DAO's key type is String.
         */
        public final static Property Wbsid = new Property(0, String.class, "wbsid", true, "WBSID");
        public final static Property Parentid = new Property(1, String.class, "parentid", false, "PARENTID");
        public final static Property Selectionid = new Property(2, String.class, "selectionid", false, "SELECTIONID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
    }

    public EngineeringStructureBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession, EngineeringStructureBean.class);
    }
}
