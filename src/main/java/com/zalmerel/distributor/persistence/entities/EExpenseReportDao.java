/*
 * Maps EExpenseReport objects to rows of the EEXPENSE_REPORT SQLite table for greenDAO, keyed by
 * the String id the entity already carries. The five columns keep one fixed order that
 * createTable, Properties, both bindValues overloads and both readEntity methods must share: bind
 * parameter n and cursor index offset+n-1 both mean column n-1. A null field is written as SQL
 * NULL and read back as null, and a Date is kept as its millisecond count in an INTEGER column. No
 * key is generated on insert, and DbOpenHelper calls createTable with ifNotExists true during
 * upgrades.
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
 * DAO for table "EEXPENSE_REPORT".
 */
public class EExpenseReportDao extends AbstractDao<EExpenseReport, String> {

    public static final String TABLENAME = "EEXPENSE_REPORT";

    /**
     * Properties of entity EExpenseReport.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal, equal to the column's position in createTable and to
         * its cursor index relative to offset; the boolean marks the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Amount = new Property(1, Double.class, "amount", false, "AMOUNT");
        public final static Property Message = new Property(2, String.class, "message", false, "MESSAGE");
        public final static Property Date = new Property(3, java.util.Date.class, "date", false, "DATE");
        public final static Property DistributorId = new Property(4, Long.class, "distributorId", false, "DISTRIBUTOR_ID");
    }

    public EExpenseReportDao(DaoConfig config) {
        super(config);
    }
    
    public EExpenseReportDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true the statement becomes CREATE TABLE IF NOT EXISTS and leaves an existing table
        // and its rows alone; with false it fails when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EEXPENSE_REPORT\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"AMOUNT\" REAL," + // 1: amount
                "\"MESSAGE\" TEXT," + // 2: message
                "\"DATE\" INTEGER," + // 3: date
                "\"DISTRIBUTOR_ID\" INTEGER);"); // 4: distributorId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EEXPENSE_REPORT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EExpenseReport entity) {
        // Clearing first matters because greenDAO reuses compiled statements: without it, an
        // entity with a null field would inherit the previous entity's bound value instead of
        // getting NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Double amount = entity.getAmount();
        if (amount != null) {
            stmt.bindDouble(2, amount);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as milliseconds since the epoch, so a Date whose getTime() is 1500 becomes
            // 1500 in the INTEGER column, and readEntity rebuilds it with new Date(long).
            stmt.bindLong(4, date.getTime());
        }
 
        Long distributorId = entity.getDistributorId();
        if (distributorId != null) {
            stmt.bindLong(5, distributorId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EExpenseReport entity) {
        // Same bindings as the DatabaseStatement overload, for greenDAO's raw SQLiteStatement
        // path; both must keep the same parameter indexes.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Double amount = entity.getAmount();
        if (amount != null) {
            stmt.bindDouble(2, amount);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date.getTime());
        }
 
        Long distributorId = entity.getDistributorId();
        if (distributorId != null) {
            stmt.bindLong(5, distributorId);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, 0 for a plain query; a NULL
        // id column yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public EExpenseReport readEntity(Cursor cursor, int offset) {
        EExpenseReport entity = new EExpenseReport( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // amount
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // message
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // date
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // distributorId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EExpenseReport entity, int offset) {
        // Overwrites every field of an existing instance, setting null wherever the column is
        // NULL, so no earlier value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAmount(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setMessage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setDistributorId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final String updateKeyAfterInsert(EExpenseReport entity, long rowId) {
        // The key is the string id set before insert, so the SQLite rowId is ignored; a null id
        // leaves parameter 1 unbound and the NOT NULL constraint rejects the row.
        return entity.getId();
    }
    
    @Override
    public String getKey(EExpenseReport entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EExpenseReport entity) {
        // Unlike getKey this dereferences entity, so entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
