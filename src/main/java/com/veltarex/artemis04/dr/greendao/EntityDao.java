/*
 * Reflective DAO base shared by the entity DAOs that extend it. The constructor maps each Property
 * ordinal to the entity field of the same name, and reading, binding and key handling then walk
 * that array by index, so column offset + i holds field i. Ordinals must therefore run from 0 to
 * n-1 without gaps. createTable builds the matching table from the same Properties.
 */
package com.veltarex.artemis04.dr.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Field;

/**
 * What the greenDAO generator writes into each DAO: binds and reads the entity fields named by the
 * DAO's Properties, column i holding the property of ordinal i.
 */
public abstract class EntityDao<T, K> extends AbstractDao<T, K> {
    private final Class<T> entityClass;
    private final Field[] fields;
    /**
     * Ordinal of the property marked primaryKey, used by readKey, getKey and updateKeyAfterInsert.
     */
    private int pk = -1;

    EntityDao(DaoConfig config, DaoSession daoSession, Class<T> entityClass) {
        super(config, daoSession);
        this.entityClass = entityClass;
        Property[] properties = getProperties();
        fields = new Field[properties.length];
        for (Property p : properties) {
            try {
                fields[p.ordinal] = entityClass.getDeclaredField(p.name);
            } catch (NoSuchFieldException e) {
                throw new DaoException(e);
            }
            // Entity fields are private, so access must be opened before Field.get and Field.set.
            fields[p.ordinal].setAccessible(true);
            if (p.primaryKey) {
                pk = p.ordinal;
            }
        }
    }

    static void createTable(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        // For ContactsBeanDao this yields CREATE TABLE "CONTACTS_BEAN" ("UID" TEXT PRIMARY KEY,
        // "UNAME" TEXT). String maps to TEXT and every other type, booleans included, to INTEGER;
        // only ordinal 0 is written without a leading comma.
        StringBuilder sql = new StringBuilder("CREATE TABLE \"").append(config.tablename).append("\" (");
        for (Property p : config.properties) {
            sql.append(p.ordinal > 0 ? ", \"" : "\"").append(p.columnName)
                    .append(p.type == String.class ? "\" TEXT" : "\" INTEGER")
                    .append(p.primaryKey ? " PRIMARY KEY" : "");
        }
        db.execSQL(sql.append(")").toString());
    }

    private Object get(T entity, int i) {
        try {
            return fields[i].get(entity);
        } catch (IllegalAccessException e) {
            throw new DaoException(e);
        }
    }

    private void set(T entity, int i, Object value) {
        try {
            fields[i].set(entity, value);
        } catch (IllegalAccessException e) {
            throw new DaoException(e);
        }
    }

    private Object read(Cursor cursor, int column, int i) {
        Class<?> type = fields[i].getType();
        if (cursor.isNull(column)) {
            // A NULL column becomes false for boolean, 0 for other primitives (which Field.set
            // widens to long where needed), and null for String or Long.
            return type == boolean.class ? Boolean.FALSE : type.isPrimitive() ? (Object) 0 : null;
        } else if (type == String.class) {
            return cursor.getString(column);
        } else if (type == boolean.class) {
            // Booleans are stored as 0 or 1 by bindValues, so any non-zero value reads as true.
            return cursor.getShort(column) != 0;
        } else if (type == int.class) {
            return cursor.getInt(column);
        }
        // Any other type, such as long or Long, is read with getLong.
        return cursor.getLong(column);
    }

    @Override
    protected T readEntity(Cursor cursor, int offset) {
        try {
            // Needs a no-argument constructor on the entity; a failure is rethrown as
            // DaoException.
            T entity = entityClass.newInstance();
            readEntity(cursor, entity, offset);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DaoException(e);
        }
    }

    @Override
    protected void readEntity(Cursor cursor, T entity, int offset) {
        for (int i = 0; i < fields.length; i++) {
            set(entity, i, read(cursor, offset + i, i));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected K readKey(Cursor cursor, int offset) {
        // Only the key column is read, at offset plus the key's ordinal.
        return (K) read(cursor, offset + pk, pk);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, T entity) {
        stmt.clearBindings();
        for (int i = 0; i < fields.length; i++) {
            Object value = get(entity, i);
            if (value instanceof String) {
                // SQLite bind indexes start at 1, hence i + 1.
                stmt.bindString(i + 1, (String) value);
            } else if (value instanceof Boolean) {
                stmt.bindLong(i + 1, (Boolean) value ? 1 : 0);
            } else if (value != null) {
                stmt.bindLong(i + 1, ((Number) value).longValue());
            }
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, T entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected K updateKeyAfterInsert(T entity, long rowId) {
        // Only Long keys take the new row id; String keys keep the value the caller set.
        if (fields[pk].getType() == Long.class) {
            set(entity, pk, rowId);
        }
        return getKey(entity);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected K getKey(T entity) {
        // hasKey relies on this, so an entity whose key field is null counts as having no key.
        return entity == null ? null : (K) get(entity, pk);
    }

    @Override
    protected boolean hasKey(T entity) {
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
