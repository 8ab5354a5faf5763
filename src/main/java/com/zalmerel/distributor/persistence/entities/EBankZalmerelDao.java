/*
 * Translates EBankZalmerel objects to and from rows of the EBANK_ZALMEREL SQLite table on top of
 * greenDAO's AbstractDao. createTable and dropTable manage the schema. The two bindValues methods
 * copy an entity's getters into statement slots 1 to 11, and readEntity and readKey turn cursor
 * columns starting at an offset back into objects. Every one of these steps must agree on the same
 * eleven-column order listed in Properties, which is also the argument order of the entity's full
 * constructor. The key is the entity's own String id, so an insert never adopts the SQLite row id.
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
 * Maps EBankZalmerel to the EBANK_ZALMEREL table, keyed by the String id rather than by the SQLite row
 * id.
 */
public class EBankZalmerelDao extends AbstractDao<EBankZalmerel, String> {

    /**
     * The SQL strings below spell the quoted table name out separately, so renaming the table
     * means changing them as well as this constant.
     */
    public static final String TABLENAME = "EBANK_ZALMEREL";

    /**
     * Properties of entity EBankZalmerel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position, so readEntity reads this property at offset + 0.
         * The true flag marks ID as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property RemittanceDistributor = new Property(1, Long.class, "remittanceDistributor", false, "REMITTANCE_DISTRIBUTOR");
        public final static Property PaymentType = new Property(2, Integer.class, "paymentType", false, "PAYMENT_TYPE");
        public final static Property PaymentReview = new Property(3, String.class, "paymentReview", false, "PAYMENT_REVIEW");
        public final static Property PaymentInitialAmount = new Property(4, Double.class, "paymentInitialAmount", false, "PAYMENT_INITIAL_AMOUNT");
        public final static Property PaymentFee = new Property(5, Double.class, "paymentFee", false, "PAYMENT_FEE");
        public final static Property PaymentAmount = new Property(6, Double.class, "paymentAmount", false, "PAYMENT_AMOUNT");
        public final static Property Currency = new Property(7, String.class, "currency", false, "CURRENCY");
        /**
         * Declared as Date, but the column holds the long from Date.getTime().
         */
        public final static Property PaymentDate = new Property(8, Date.class, "paymentDate", false, "PAYMENT_DATE");
        public final static Property PaymentFinal = new Property(9, Double.class, "paymentFinal", false, "PAYMENT_FINAL");
        public final static Property FldPaymentNumber = new Property(10, String.class, "fldPaymentNumber", false, "FLD_PAYMENT_NUMBER");
    }


    public EBankZalmerelDao(DaoConfig config) {
        super(config);
    }

    public EBankZalmerelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a repeated call on an existing table does nothing. With false,
        // SQLite raises an error if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only ID is constrained, as TEXT PRIMARY KEY NOT NULL. Every other column accepts NULL;
        // amounts are REAL and the date is an INTEGER of milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"EBANK_ZALMEREL\" (" + //
                    "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                    "\"REMITTANCE_DISTRIBUTOR\" INTEGER," + // 1: remittanceDistributor
                    "\"PAYMENT_TYPE\" INTEGER," + // 2: paymentType
                    "\"PAYMENT_REVIEW\" TEXT," + // 3: paymentReview
                    "\"PAYMENT_INITIAL_AMOUNT\" REAL," + // 4: paymentInitialAmount
                    "\"PAYMENT_FEE\" REAL," + // 5: paymentFee
                    "\"PAYMENT_AMOUNT\" REAL," + // 6: paymentAmount
                    "\"CURRENCY\" TEXT," + // 7: currency
                    "\"PAYMENT_DATE\" INTEGER," + // 8: paymentDate
                    "\"PAYMENT_FINAL\" REAL," + // 9: paymentFinal
                    "\"FLD_PAYMENT_NUMBER\" TEXT);"); // 10: fldPaymentNumber
    }

    /**
     * Drops the underlying database table.
     */

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EBANK_ZALMEREL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EBankZalmerel entity) {
        // Clearing first resets every slot to NULL. A null field then leaves its slot NULL instead
        // of keeping a value bound for an earlier entity on the same reused statement.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // Slots are 1-based, so the column with ordinal n binds at n + 1. A null id leaves
            // slot 1 NULL, which the NOT NULL primary key rejects.
            stmt.bindString(1, id);
        }

        Long remittanceDistributor = entity.getRemittanceDistributor();
        if (remittanceDistributor != null) {
            stmt.bindLong(2, remittanceDistributor);
        }

        Integer paymentType = entity.getPaymentType();
        if (paymentType != null) {
            // The Integer is widened to long, since SQLite keeps both in the same INTEGER storage.
            stmt.bindLong(3, paymentType);
        }

        String paymentReview = entity.getPaymentReview();
        if (paymentReview != null) {
            stmt.bindString(4, paymentReview);
        }

        Double paymentInitialAmount = entity.getPaymentInitialAmount();
        if (paymentInitialAmount != null) {
            stmt.bindDouble(5, paymentInitialAmount);
        }

        Double paymentFee = entity.getPaymentFee();
        if (paymentFee != null) {
            stmt.bindDouble(6, paymentFee);
        }

        Double paymentAmount = entity.getPaymentAmount();
        if (paymentAmount != null) {
            stmt.bindDouble(7, paymentAmount);
        }

        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(8, currency);
        }

        Date paymentDate = entity.getPaymentDate();
        if (paymentDate != null) {
            // Stored as milliseconds since the epoch; for example, a Date 1.5 seconds after the
            // epoch binds 1500.
            stmt.bindLong(9, paymentDate.getTime());
        }

        Double paymentFinal = entity.getPaymentFinal();
        if (paymentFinal != null) {
            stmt.bindDouble(10, paymentFinal);
        }

        String fldPaymentNumber = entity.getFldPaymentNumber();
        if (fldPaymentNumber != null) {
            stmt.bindString(11, fldPaymentNumber);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload slot for slot, so any column change must be made in
     * both methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EBankZalmerel entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        Long remittanceDistributor = entity.getRemittanceDistributor();
        if (remittanceDistributor != null) {
            stmt.bindLong(2, remittanceDistributor);
        }

        Integer paymentType = entity.getPaymentType();
        if (paymentType != null) {
            stmt.bindLong(3, paymentType);
        }

        String paymentReview = entity.getPaymentReview();
        if (paymentReview != null) {
            stmt.bindString(4, paymentReview);
        }

        Double paymentInitialAmount = entity.getPaymentInitialAmount();
        if (paymentInitialAmount != null) {
            stmt.bindDouble(5, paymentInitialAmount);
        }

        Double paymentFee = entity.getPaymentFee();
        if (paymentFee != null) {
            stmt.bindDouble(6, paymentFee);
        }

        Double paymentAmount = entity.getPaymentAmount();
        if (paymentAmount != null) {
            stmt.bindDouble(7, paymentAmount);
        }

        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(8, currency);
        }

        Date paymentDate = entity.getPaymentDate();
        if (paymentDate != null) {
            stmt.bindLong(9, paymentDate.getTime());
        }

        Double paymentFinal = entity.getPaymentFinal();
        if (paymentFinal != null) {
            stmt.bindDouble(10, paymentFinal);
        }

        String fldPaymentNumber = entity.getFldPaymentNumber();
        if (fldPaymentNumber != null) {
            stmt.bindString(11, fldPaymentNumber);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the id column. The offset lets this work when the entity's columns do not
        // start at index 0 of the cursor, for example in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public EBankZalmerel readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, because the primitive cursor getters cannot
        // return null. Only this check turns an SQL NULL back into a Java null instead of a number
        // such as 0.
        EBankZalmerel entity = new EBankZalmerel( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // remittanceDistributor
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // paymentType
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // paymentReview
                cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // paymentInitialAmount
                cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // paymentFee
                cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // paymentAmount
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // currency
                cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)), // paymentDate
                cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // paymentFinal
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // fldPaymentNumber
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, EBankZalmerel entity, int offset) {
        // Fills an existing object and overwrites every field, nulls included, so no value from
        // the object's previous state survives the reload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRemittanceDistributor(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPaymentType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPaymentReview(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPaymentInitialAmount(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setPaymentFee(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setPaymentAmount(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setCurrency(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Rebuilds the Date from the stored milliseconds, the reverse of the getTime() binding.
        entity.setPaymentDate(cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)));
        entity.setPaymentFinal(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setFldPaymentNumber(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final String updateKeyAfterInsert(EBankZalmerel entity, long rowId) {
        // Ignores rowId and returns the id already on the entity, because the key is assigned by
        // the application as text and is never the SQLite row id.
        return entity.getId();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(EBankZalmerel entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EBankZalmerel entity) {
        // True when the entity carries an id, which holds for every default-constructed entity
        // because its constructor assigns a UUID.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
