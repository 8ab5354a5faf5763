/*
 * Maps ERemittancesUser objects to the EREMITTANCES_USER table with greenDAO, keyed by a Long
 * stored in the _id column. Because that column is INTEGER PRIMARY KEY it aliases SQLite's rowid,
 * so an insert with a null id gets a number from SQLite and updateKeyAfterInsert copies it back
 * into the entity. Binding and reading share one column order: _id first, NAME second.
 */
package com.zalmerel.distributor.persistence.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "EREMITTANCES_USER".
 */
public class ERemittancesUserDao extends AbstractDao<ERemittancesUser, Long> {

    public static final String TABLENAME = "EREMITTANCES_USER";

    /**
     * Properties of entity ERemittancesUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 matches bind parameter 1 and cursor index offset + 0; the lowercase _id column
         * name is the one createTable declares.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }

    public ERemittancesUserDao(DaoConfig config) {
        super(config);
    }
    
    public ERemittancesUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id has no NOT NULL, so a row inserted without an id gets one from SQLite instead of
        // being rejected.
        db.execSQL("CREATE TABLE " + constraint + "\"EREMITTANCES_USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EREMITTANCES_USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ERemittancesUser entity) {
        // Clears leftovers from the reused statement; a null id stays unbound, that is NULL, which
        // lets SQLite pick the rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    /**
     * Raw SQLiteStatement twin of the overload above; both must bind the same indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ERemittancesUser entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ERemittancesUser readEntity(Cursor cursor, int offset) {
        ERemittancesUser entity = new ERemittancesUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ERemittancesUser entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ERemittancesUser entity, long rowId) {
        // rowId is the new row's _id: inserting with a null id into an empty table gives rowId 1,
        // which is stored on the entity, while an entity inserted with id 7 gets 7 back unchanged.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ERemittancesUser entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ERemittancesUser entity) {
        // Requires a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
