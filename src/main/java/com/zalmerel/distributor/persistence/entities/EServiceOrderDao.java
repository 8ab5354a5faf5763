/*
 * Maps EServiceOrder objects to rows of the ESERVICE_ORDER SQLite table through greenDAO's
 * AbstractDao, keyed by a Long id. Properties fixes each column's ordinal, createTable builds the
 * columns in that same order, bindValues writes entity fields to statement slots at ordinal + 1,
 * and both readEntity methods read cursor columns at offset + ordinal. The ordinal order must
 * therefore stay identical in all four places, or values land in the wrong columns. Dates are kept
 * as INTEGER epoch milliseconds, and the generated row id is written back into the entity after an
 * insert.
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
 * DAO for table "ESERVICE_ORDER".
*/
public class EServiceOrderDao extends AbstractDao<EServiceOrder, Long> {

    /**
     * The same table name is written literally inside the SQL strings of createTable and
     * dropTable, so a rename has to change those strings as well.
     */
    public static final String TABLENAME = "ESERVICE_ORDER";

    /**
     * Properties of entity EServiceOrder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, marked by the true flag and mapped to the "_id" column;
         * each ordinal here is the cursor offset used in readEntity and one less than the slot
         * used in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FldServiceOrderID = new Property(1, String.class, "fldServiceOrderID", false, "FLD_SERVICE_ORDER_ID");
        public final static Property Fulltotalcuc = new Property(2, Double.class, "fulltotalcuc", false, "FULLTOTALCUC");
        public final static Property FldPaymentNumber = new Property(3, String.class, "fldPaymentNumber", false, "FLD_PAYMENT_NUMBER");
        public final static Property FldFee = new Property(4, Double.class, "fldFee", false, "FLD_FEE");
        public final static Property FldproviderconciliaAmount = new Property(5, Double.class, "fldproviderconciliaAmount", false, "FLDPROVIDERCONCILIA_AMOUNT");
        public final static Property Flddistamount = new Property(6, Double.class, "flddistamount", false, "FLDDISTAMOUNT");
        public final static Property FldRemittanceID = new Property(7, Long.class, "fldRemittanceID", false, "FLD_REMITTANCE_ID");
        /**
         * Date properties are stored as INTEGER milliseconds, converted with getTime() when
         * binding and with new Date(long) when reading.
         */
        public final static Property FldRemittanceDateExecute = new Property(8, java.util.Date.class, "fldRemittanceDateExecute", false, "FLD_REMITTANCE_DATE_EXECUTE");
        public final static Property FldRemittanceExchangeRate = new Property(9, Double.class, "fldRemittanceExchangeRate", false, "FLD_REMITTANCE_EXCHANGE_RATE");
        public final static Property FldRemittanceDateCreated = new Property(10, java.util.Date.class, "fldRemittanceDateCreated", false, "FLD_REMITTANCE_DATE_CREATED");
        public final static Property FldTransactionID = new Property(11, String.class, "fldTransactionID", false, "FLD_TRANSACTION_ID");
    }


    /**
     * Builds the DAO from the table configuration alone, with no DaoSession.
     */
    public EServiceOrderDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The DaoSession is passed on to the base class along with the table configuration.
     */
    public EServiceOrderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes "CREATE TABLE IF NOT EXISTS ...", so
        // running it against an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the ordinals in Properties. AUTOINCREMENT on "_id" lets SQLite
        // generate the key when no id is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"ESERVICE_ORDER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FLD_SERVICE_ORDER_ID\" TEXT," + // 1: fldServiceOrderID
                "\"FULLTOTALCUC\" REAL," + // 2: fulltotalcuc
                "\"FLD_PAYMENT_NUMBER\" TEXT," + // 3: fldPaymentNumber
                "\"FLD_FEE\" REAL," + // 4: fldFee
                "\"FLDPROVIDERCONCILIA_AMOUNT\" REAL," + // 5: fldproviderconciliaAmount
                "\"FLDDISTAMOUNT\" REAL," + // 6: flddistamount
                "\"FLD_REMITTANCE_ID\" INTEGER," + // 7: fldRemittanceID
                "\"FLD_REMITTANCE_DATE_EXECUTE\" INTEGER," + // 8: fldRemittanceDateExecute
                "\"FLD_REMITTANCE_EXCHANGE_RATE\" REAL," + // 9: fldRemittanceExchangeRate
                "\"FLD_REMITTANCE_DATE_CREATED\" INTEGER," + // 10: fldRemittanceDateCreated
                "\"FLD_TRANSACTION_ID\" TEXT);"); // 11: fldTransactionID
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true the "IF EXISTS" clause stops the drop from failing when the table is
        // absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ESERVICE_ORDER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EServiceOrder entity) {
        // Fields that are null are simply not bound, so clearing first is what leaves them as SQL
        // NULL; without it, a value bound for the previous entity would carry over into this row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so on insert "_id" is NULL and SQLite assigns the next
        // AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String fldServiceOrderID = entity.getFldServiceOrderID();
        if (fldServiceOrderID != null) {
            stmt.bindString(2, fldServiceOrderID);
        }
 
        Double fulltotalcuc = entity.getFulltotalcuc();
        if (fulltotalcuc != null) {
            stmt.bindDouble(3, fulltotalcuc);
        }
 
        String fldPaymentNumber = entity.getFldPaymentNumber();
        if (fldPaymentNumber != null) {
            stmt.bindString(4, fldPaymentNumber);
        }
 
        Double fldFee = entity.getFldFee();
        if (fldFee != null) {
            stmt.bindDouble(5, fldFee);
        }
 
        Double fldproviderconciliaAmount = entity.getFldproviderconciliaAmount();
        if (fldproviderconciliaAmount != null) {
            stmt.bindDouble(6, fldproviderconciliaAmount);
        }
 
        Double flddistamount = entity.getFlddistamount();
        if (flddistamount != null) {
            stmt.bindDouble(7, flddistamount);
        }
 
        Long fldRemittanceID = entity.getFldRemittanceID();
        if (fldRemittanceID != null) {
            stmt.bindLong(8, fldRemittanceID);
        }
 
        java.util.Date fldRemittanceDateExecute = entity.getFldRemittanceDateExecute();
        if (fldRemittanceDateExecute != null) {
            // The date is bound as its millisecond count, for example a Date of 1500 ms after the
            // epoch is stored as 1500.
            stmt.bindLong(9, fldRemittanceDateExecute.getTime());
        }
 
        Double fldRemittanceExchangeRate = entity.getFldRemittanceExchangeRate();
        if (fldRemittanceExchangeRate != null) {
            stmt.bindDouble(10, fldRemittanceExchangeRate);
        }
 
        java.util.Date fldRemittanceDateCreated = entity.getFldRemittanceDateCreated();
        if (fldRemittanceDateCreated != null) {
            stmt.bindLong(11, fldRemittanceDateCreated.getTime());
        }
 
        String fldTransactionID = entity.getFldTransactionID();
        if (fldTransactionID != null) {
            stmt.bindString(12, fldTransactionID);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload but for the platform SQLiteStatement; both
     * overloads must change together whenever a column is added or moved.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EServiceOrder entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String fldServiceOrderID = entity.getFldServiceOrderID();
        if (fldServiceOrderID != null) {
            stmt.bindString(2, fldServiceOrderID);
        }
 
        Double fulltotalcuc = entity.getFulltotalcuc();
        if (fulltotalcuc != null) {
            stmt.bindDouble(3, fulltotalcuc);
        }
 
        String fldPaymentNumber = entity.getFldPaymentNumber();
        if (fldPaymentNumber != null) {
            stmt.bindString(4, fldPaymentNumber);
        }
 
        Double fldFee = entity.getFldFee();
        if (fldFee != null) {
            stmt.bindDouble(5, fldFee);
        }
 
        Double fldproviderconciliaAmount = entity.getFldproviderconciliaAmount();
        if (fldproviderconciliaAmount != null) {
            stmt.bindDouble(6, fldproviderconciliaAmount);
        }
 
        Double flddistamount = entity.getFlddistamount();
        if (flddistamount != null) {
            stmt.bindDouble(7, flddistamount);
        }
 
        Long fldRemittanceID = entity.getFldRemittanceID();
        if (fldRemittanceID != null) {
            stmt.bindLong(8, fldRemittanceID);
        }
 
        java.util.Date fldRemittanceDateExecute = entity.getFldRemittanceDateExecute();
        if (fldRemittanceDateExecute != null) {
            stmt.bindLong(9, fldRemittanceDateExecute.getTime());
        }
 
        Double fldRemittanceExchangeRate = entity.getFldRemittanceExchangeRate();
        if (fldRemittanceExchangeRate != null) {
            stmt.bindDouble(10, fldRemittanceExchangeRate);
        }
 
        java.util.Date fldRemittanceDateCreated = entity.getFldRemittanceDateCreated();
        if (fldRemittanceDateCreated != null) {
            stmt.bindLong(11, fldRemittanceDateCreated.getTime());
        }
 
        String fldTransactionID = entity.getFldTransactionID();
        if (fldTransactionID != null) {
            stmt.bindString(12, fldTransactionID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key is read from offset
        // + 0 and SQL NULL becomes a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public EServiceOrder readEntity(Cursor cursor, int offset) {
        // Arguments follow column order. Each isNull check maps SQL NULL to Java null, because
        // getLong and getDouble would otherwise return 0 for a NULL column.
        EServiceOrder entity = new EServiceOrder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fldServiceOrderID
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // fulltotalcuc
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fldPaymentNumber
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // fldFee
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // fldproviderconciliaAmount
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // flddistamount
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // fldRemittanceID
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // fldRemittanceDateExecute
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // fldRemittanceExchangeRate
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // fldRemittanceDateCreated
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // fldTransactionID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EServiceOrder entity, int offset) {
        // Overwrites every field of an existing entity from the cursor, applying the same null
        // handling and ordinals as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFldServiceOrderID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFulltotalcuc(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setFldPaymentNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFldFee(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setFldproviderconciliaAmount(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setFlddistamount(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setFldRemittanceID(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setFldRemittanceDateExecute(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setFldRemittanceExchangeRate(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setFldRemittanceDateCreated(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setFldTransactionID(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EServiceOrder entity, long rowId) {
        // The rowId returned by the insert becomes the entity's id, so later updates and deletes
        // through this DAO can find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EServiceOrder entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EServiceOrder entity) {
        // An entity counts as keyed only when its id is set; there is no null check on the entity
        // itself here, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows and refresh entities through the
        // readEntity overload that fills an existing object.
        return true;
    }
    
}
