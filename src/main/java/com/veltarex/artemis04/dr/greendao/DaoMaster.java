/*
 * Entry point of the local database. The constructor registers each DAO class in DAO_CLASSES so
 * the base class can build its shared DaoConfig, and newSession hands those configs to a
 * DaoSession. DevOpenHelper creates each listed table when the database is first created.
 */
package com.veltarex.artemis04.dr.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

@SuppressWarnings("unchecked")
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /**
     * Both table creation and registration walk this array, so a new DAO must be added both here
     * and in DaoSession. A DAO built by the session but missing here has no config to clone.
     */
    private static final Class<?>[] DAO_CLASSES = {MessageDataBeanDao.class, MessageUserBeanDao.class,
            CMDMessageBeanDao.class, CMDMessageContentDao.class, CMDMessageExtendDao.class,
            ContactsBeanDao.class, EngineeringStructureBeanDao.class};

    public static void createAllTables(Database db) {
        for (Class<?> daoClass : DAO_CLASSES) {
            EntityDao.createTable(db, (Class<? extends AbstractDao<?, ?>>) daoClass);
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        for (Class<?> daoClass : DAO_CLASSES) {
            registerDaoClass((Class<? extends AbstractDao<?, ?>>) daoClass);
        }
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key within that session.
        return newSession(IdentityScopeType.Session);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db);
        }
    }
}
