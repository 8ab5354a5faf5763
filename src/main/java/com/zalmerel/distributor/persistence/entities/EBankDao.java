/*
 * Maps EBank objects to rows of the EBANK table through greenDAO. Properties gives each column an
 * ordinal, and that ordinal ties three places together: the statement bind index is ordinal + 1,
 * the cursor column is offset + ordinal, and the CREATE TABLE column order matches. Writes go
 * through bindValues and reads through readEntity. After an insert, updateKeyAfterInsert copies
 * the generated row id back into the entity. Null fields are stored as SQL NULL and read back as
 * null.
 */
package com.zalmerel.distributor.persistence.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "EBANK".
 */
public class EBankDao extends AbstractDao<EBank, Long> {

    /**
     * Table name used by greenDAO's own generated SQL; the literal SQL in createTable and
     * dropTable repeats it, so a rename must touch all three.
     */
    public static final String TABLENAME = "EBANK";

    /**
     * Properties of entity EBank.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (flag true), mapped to column _id; for example ordinal 5
         * (created) is bound at index 6 and read at cursor offset + 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Amount = new Property(1, Double.class, "amount", false, "AMOUNT");
        public final static Property StartAmount = new Property(2, Double.class, "startAmount", false, "START_AMOUNT");
        public final static Property EndAmount = new Property(3, Double.class, "endAmount", false, "END_AMOUNT");
        public final static Property Message = new Property(4, String.class, "message", false, "MESSAGE");
        public final static Property Created = new Property(5, Date.class, "created", false, "CREATED");
        public final static Property Email = new Property(6, String.class, "email", false, "EMAIL");
        public final static Property User = new Property(7, String.class, "user", false, "USER");
        public final static Property OperationType = new Property(8, Integer.class, "operationType", false, "OPERATION_TYPE");
        public final static Property RemittanceId = new Property(9, Long.class, "remittanceId", false, "REMITTANCE_ID");
        public final static Property Type = new Property(10, Integer.class, "type", false, "TYPE");
        public final static Property Sync = new Property(11, Integer.class, "sync", false, "SYNC");
    }


    /**
     * Builds the DAO with no owning session; DaoSession uses the two-argument form instead.
     */
    public EBankDao(DaoConfig config) {
        super(config);
    }
    
    public EBankDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Example: ifNotExists true yields CREATE TABLE IF NOT EXISTS "EBANK" (...), which does
        // nothing when the table already exists instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id means an insert with no bound id lets SQLite assign a new id that
        // is not reused after deletes; CREATED holds epoch milliseconds as an INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"EBANK\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"AMOUNT\" REAL," + // 1: amount
                "\"START_AMOUNT\" REAL," + // 2: startAmount
                "\"END_AMOUNT\" REAL," + // 3: endAmount
                "\"MESSAGE\" TEXT," + // 4: message
                "\"CREATED\" INTEGER," + // 5: created
                "\"EMAIL\" TEXT," + // 6: email
                "\"USER\" TEXT," + // 7: user
                "\"OPERATION_TYPE\" INTEGER," + // 8: operationType
                "\"REMITTANCE_ID\" INTEGER," + // 9: remittanceId
                "\"TYPE\" INTEGER," + // 10: type
                "\"SYNC\" INTEGER);"); // 11: sync
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EBANK\"";
        db.execSQL(sql);
    }

    /**
     * Binds through greenDAO's Database abstraction; the SQLiteStatement overload below does the
     * same binding for the plain Android statement, so a column change must be made in both.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, EBank entity) {
        // Clearing first matters because the statement is reused across entities: a field that is
        // null now is skipped below, and without the clear it would keep the previous entity's
        // value instead of becoming NULL.
        stmt.clearBindings();
 
        // A null id leaves index 1 unbound, so SQLite sees NULL and the AUTOINCREMENT key assigns
        // the id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Double amount = entity.getAmount();
        if (amount != null) {
            stmt.bindDouble(2, amount);
        }
 
        Double startAmount = entity.getStartAmount();
        if (startAmount != null) {
            stmt.bindDouble(3, startAmount);
        }
 
        Double endAmount = entity.getEndAmount();
        if (endAmount != null) {
            stmt.bindDouble(4, endAmount);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(5, message);
        }
 
        // Dates are stored as milliseconds since the epoch; for example new Date(0) is written as
        // 0 and read back as the same instant.
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(6, created.getTime());
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(7, email);
        }
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(8, user);
        }
 
        // Integer values are widened to long for binding and narrowed back with getInt when read.
        Integer operationType = entity.getOperationType();
        if (operationType != null) {
            stmt.bindLong(9, operationType);
        }
 
        Long remittanceId = entity.getRemittanceId();
        if (remittanceId != null) {
            stmt.bindLong(10, remittanceId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(11, type);
        }
 
        Integer sync = entity.getSync();
        if (sync != null) {
            stmt.bindLong(12, sync);
        }
    }

    /**
     * Same bindings as the DatabaseStatement version, index for index, for callers that use the
     * raw Android statement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EBank entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Double amount = entity.getAmount();
        if (amount != null) {
            stmt.bindDouble(2, amount);
        }
 
        Double startAmount = entity.getStartAmount();
        if (startAmount != null) {
            stmt.bindDouble(3, startAmount);
        }
 
        Double endAmount = entity.getEndAmount();
        if (endAmount != null) {
            stmt.bindDouble(4, endAmount);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(5, message);
        }
 
        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(6, created.getTime());
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(7, email);
        }
 
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(8, user);
        }
 
        Integer operationType = entity.getOperationType();
        if (operationType != null) {
            stmt.bindLong(9, operationType);
        }
 
        Long remittanceId = entity.getRemittanceId();
        if (remittanceId != null) {
            stmt.bindLong(10, remittanceId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(11, type);
        }
 
        Integer sync = entity.getSync();
        if (sync != null) {
            stmt.bindLong(12, sync);
        }
    }

    /**
     * Reads only the key column. The offset lets this row's columns sit after other columns, as in
     * a joined query, with the id at offset + 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new EBank from twelve consecutive columns starting at offset, in Properties ordinal
     * order; each isNull check turns SQL NULL into a Java null rather than a cursor default such
     * as 0.
     */
    @Override
    public EBank readEntity(Cursor cursor, int offset) {
        EBank entity = new EBank(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // amount
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // startAmount
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // endAmount
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // message
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // created
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // email
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // user
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // operationType
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // remittanceId
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // type
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // sync
        );
        return entity;
    }
     
    /**
     * Refills an existing EBank in place from the same column layout, overwriting every field
     * including the id, so a NULL column clears that field.
     */
    @Override
    public void readEntity(Cursor cursor, EBank entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAmount(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setStartAmount(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setEndAmount(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setMessage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreated(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setEmail(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUser(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOperationType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setRemittanceId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setSync(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /**
     * Copies the row id SQLite produced for the insert into the entity and returns it as the key;
     * with AUTOINCREMENT this is the new _id.
     */
    @Override
    protected final Long updateKeyAfterInsert(EBank entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key rather than an exception.
     */
    @Override
    public Long getKey(EBank entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * An entity counts as keyed once its id is set, either by the caller or by
     * updateKeyAfterInsert.
     */
    @Override    
    public boolean hasKey(EBank entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells the base class that EBank objects may be modified, which it needs
     * before writing the generated key back after insert.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
