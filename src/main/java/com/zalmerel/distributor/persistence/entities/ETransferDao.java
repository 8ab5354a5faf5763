/*
 * Maps ETransfer objects to the ETRANSFER table for greenDAO, keyed by a String id the entity
 * already carries when inserted. Six columns share one order across createTable, Properties, both
 * bindValues overloads and both readEntity methods: bind parameter n and cursor index offset+n-1
 * both mean column n-1. Null fields become SQL NULL and come back as null, the Date is kept as
 * epoch milliseconds in an INTEGER column and the balance as a REAL. DbOpenHelper creates the
 * table with ifNotExists true when upgrading.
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
 * DAO for table "ETRANSFER".
 */
public class ETransferDao extends AbstractDao<ETransfer, String> {

    public static final String TABLENAME = "ETRANSFER";

    /**
     * Properties of entity ETransfer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 give each field's cursor index relative to offset; reordering them
         * without reordering the bind and read code would shift values into the wrong fields.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Email = new Property(1, String.class, "email", false, "EMAIL");
        public final static Property Date = new Property(2, java.util.Date.class, "date", false, "DATE");
        public final static Property Message = new Property(3, String.class, "message", false, "MESSAGE");
        public final static Property Balance = new Property(4, Double.class, "balance", false, "BALANCE");
        public final static Property DistributorId = new Property(5, Long.class, "distributorId", false, "DISTRIBUTOR_ID");
    }

    public ETransferDao(DaoConfig config) {
        super(config);
    }
    
    public ETransferDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so every inserted transfer needs a non-null id; all
        // other columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ETRANSFER\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"EMAIL\" TEXT," + // 1: email
                "\"DATE\" INTEGER," + // 2: date
                "\"MESSAGE\" TEXT," + // 3: message
                "\"BALANCE\" REAL," + // 4: balance
                "\"DISTRIBUTOR_ID\" INTEGER);"); // 5: distributorId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ETRANSFER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ETransfer entity) {
        // Without clearing, a reused compiled statement would keep the previous transfer's value
        // wherever this one has a null field.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(2, email);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // In this table the date is parameter 3, not 4 as in EEXPENSE_REPORT; a getTime() of
            // 2000 is stored as 2000.
            stmt.bindLong(3, date.getTime());
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
 
        Double balance = entity.getBalance();
        if (balance != null) {
            // The Double is unboxed into a REAL, which getDouble reads back as the same double.
            stmt.bindDouble(5, balance);
        }
 
        Long distributorId = entity.getDistributorId();
        if (distributorId != null) {
            stmt.bindLong(6, distributorId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ETransfer entity) {
        // Mirror of the DatabaseStatement overload for greenDAO's SQLiteStatement path; any column
        // change has to be made in both.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(2, email);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(3, date.getTime());
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
 
        Double balance = entity.getBalance();
        if (balance != null) {
            stmt.bindDouble(5, balance);
        }
 
        Long distributorId = entity.getDistributorId();
        if (distributorId != null) {
            stmt.bindLong(6, distributorId);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public ETransfer readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first because the primitive getters cannot return
        // null; this keeps a NULL balance or date as null rather than a number.
        ETransfer entity = new ETransfer( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // email
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // date
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // message
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // balance
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // distributorId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ETransfer entity, int offset) {
        // Refills an existing instance in the same column order; a NULL column resets the field to
        // null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setEmail(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBalance(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setDistributorId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    @Override
    protected final String updateKeyAfterInsert(ETransfer entity, long rowId) {
        // rowId is not used: the key is the string id already on the entity.
        return entity.getId();
    }
    
    @Override
    public String getKey(ETransfer entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ETransfer entity) {
        // Dereferences entity, so a null entity is not allowed here, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
