/*
 * Keeps one process-wide greenDAO session over the "service-db" database and offers static helpers
 * that run DAO operations, printing and swallowing any exception. getInstance builds the
 * singleton, getDao maps a DataType to its DAO, and replaceAllByType chains the two into a
 * delete-then-insert of a whole table.
 */
package com.veltarex.service.util;

import android.content.Context;

import com.veltarex.artemis04.dr.greendao.DaoMaster;
import com.veltarex.artemis04.dr.greendao.DaoSession;
import com.veltarex.service.dr._mobile.DataType;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

import java.util.List;

@SuppressWarnings({"unused", "RedundantIfStatement"})
public class DbManager {

    // volatile lets the double-checked getInstance see a fully built instance from any thread.
    private static volatile DbManager instance = null;

    private Database database;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    public DbManager(Context context) {
        // greenDAO's DevOpenHelper drops and recreates all tables on a schema upgrade, so stored
        // rows do not survive one.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "service-db", null);
        database = helper.getWritableDb();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    public static DbManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    // Using the application context keeps the singleton from holding on to the
                    // Activity that first asked for it.
                    instance = new DbManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    // Only CONTACTS and SELECTION_WBS have a DAO. Any other type gives null, and replaceAll then
    // does nothing.
    public AbstractDao getDao(DataType type) {
        AbstractDao dao = null;
        switch (type) {
            case CONTACTS:
                dao = daoSession.getContactsBeanDao();
                break;
            case SELECTION_WBS:
                dao = daoSession.getEngineeringStructureBeanDao();
                break;
            default:
                break;
        }
        return dao;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public static void replaceAllByType(Context context, List<?> datas, DataType type) {
        replaceAll(context, datas, getInstance(context).getDao(type));
    }

    public static void replaceAll(Context context, List<?> datas, AbstractDao dao) {
        // A null or empty list returns early, so it never clears the table and the old rows stay.
        if (dao == null || datas == null || datas.size() == 0) {
            return;
        }
        // Delete and insert are two separate steps. If the insert fails, its exception is
        // swallowed and the table is left empty.
        deleteAll(dao);
        insertOrReplaceAll(dao, datas);
    }

    public static long count(AbstractDao dao) {
        long count = 0;
        try {
            // On any exception the method returns 0, so 0 can mean either an empty table or a
            // failed query.
            count = dao.count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public static void deleteAll(AbstractDao dao) {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void delete(AbstractDao dao, Object key) {
        try {
            dao.delete(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insert(AbstractDao dao, Object entity) {
        try {
            dao.insert(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insertOrReplaceAll(AbstractDao dao, List<?> entities) {
        try {
            dao.insertOrReplaceInTx(entities);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void update(AbstractDao dao, Object entity) {
        try {
            dao.update(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
