/*
 * Maps ERemittance objects to rows of the EREMITTANCE SQLite table for greenDAO's AbstractDao,
 * which calls the hooks here to write and read rows. Writing goes through bindValues, which puts
 * each non-null field into a prepared statement by column position. Reading goes through
 * readEntity and readKey, which turn cursor columns at a given offset back into fields. The "deep"
 * methods build one SELECT that LEFT JOINs EDISTRIBUTOR, read the remittance columns first and the
 * distributor columns right after them, and attach the distributor to the remittance. The
 * Properties ordinals, the CREATE TABLE column order, the bind indices and the cursor offsets must
 * stay in step.
 */
package com.zalmerel.distributor.persistence.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/** 
 * DAO for table "EREMITTANCE".
*/
public class ERemittanceDao extends AbstractDao<ERemittance, Long> {

    /**
     * The same name is also written out in the SQL of createTable, dropTable and getSelectDeep, so
     * renaming the table means changing all of them.
     */
    public static final String TABLENAME = "EREMITTANCE";

    /**
     * Properties of entity ERemittance.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal: the bind index is ordinal + 1 and the cursor
         * position is offset + ordinal. The boolean marks the primary key, which is true only for
         * RemittanceID, stored in "_id".
         */
        public final static Property RemittanceID = new Property(0, Long.class, "remittanceID", true, "_id");
        public final static Property Amount = new Property(1, Double.class, "amount", false, "AMOUNT");
        /**
         * The three Date properties are stored as INTEGER milliseconds since the epoch, written
         * with getTime and read back with new Date(long).
         */
        public final static Property Created = new Property(2, java.util.Date.class, "created", false, "CREATED");
        public final static Property Selected = new Property(3, java.util.Date.class, "selected", false, "SELECTED");
        public final static Property Delivery = new Property(4, java.util.Date.class, "delivery", false, "DELIVERY");
        public final static Property Status = new Property(5, Long.class, "status", false, "STATUS");
        public final static Property ClientName = new Property(6, String.class, "clientName", false, "CLIENT_NAME");
        public final static Property RecipientName = new Property(7, String.class, "recipientName", false, "RECIPIENT_NAME");
        public final static Property RecipientAddress = new Property(8, String.class, "recipientAddress", false, "RECIPIENT_ADDRESS");
        public final static Property RecipientPhone = new Property(9, String.class, "recipientPhone", false, "RECIPIENT_PHONE");
        public final static Property RecipientLocality = new Property(10, String.class, "recipientLocality", false, "RECIPIENT_LOCALITY");
        public final static Property RecipientProvince = new Property(11, String.class, "recipientProvince", false, "RECIPIENT_PROVINCE");
        public final static Property ServiceOrderId = new Property(12, String.class, "serviceOrderId", false, "SERVICE_ORDER_ID");
        public final static Property DistributorId = new Property(13, Long.class, "distributorId", false, "DISTRIBUTOR_ID");
        public final static Property ProviderId = new Property(14, Long.class, "providerId", false, "PROVIDER_ID");
        /**
         * Sync is a Boolean kept as INTEGER 1 or 0; on reading, any non-zero value counts as true.
         */
        public final static Property Sync = new Property(15, Boolean.class, "sync", false, "SYNC");
    }

    /**
     * Set only by the two-argument constructor and null with the one-argument one; attachEntity
     * passes it on, and getSelectDeep and loadCurrentDeep dereference it to reach the EDistributor
     * DAO.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first call of _queryEDistributor_Remittances and reused afterwards, with
     * each call working on a per-thread copy.
     */
    private Query<ERemittance> eDistributor_RemittancesQuery;

    public ERemittanceDao(DaoConfig config) {
        super(config);
    }
    
    public ERemittanceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The prefix keeps its trailing space so it can sit directly before the quoted table name.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes the column SQLite's rowid alias, so inserting with a
        // null id lets SQLite assign one, which updateKeyAfterInsert then copies back into the
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "\"EREMITTANCE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: remittanceID
                "\"AMOUNT\" REAL," + // 1: amount
                "\"CREATED\" INTEGER," + // 2: created
                "\"SELECTED\" INTEGER," + // 3: selected
                "\"DELIVERY\" INTEGER," + // 4: delivery
                "\"STATUS\" INTEGER," + // 5: status
                "\"CLIENT_NAME\" TEXT," + // 6: clientName
                "\"RECIPIENT_NAME\" TEXT," + // 7: recipientName
                "\"RECIPIENT_ADDRESS\" TEXT," + // 8: recipientAddress
                "\"RECIPIENT_PHONE\" TEXT," + // 9: recipientPhone
                "\"RECIPIENT_LOCALITY\" TEXT," + // 10: recipientLocality
                "\"RECIPIENT_PROVINCE\" TEXT," + // 11: recipientProvince
                "\"SERVICE_ORDER_ID\" TEXT," + // 12: serviceOrderId
                "\"DISTRIBUTOR_ID\" INTEGER," + // 13: distributorId
                "\"PROVIDER_ID\" INTEGER," + // 14: providerId
                "\"SYNC\" INTEGER);"); // 15: sync
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a table that is not there does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EREMITTANCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ERemittance entity) {
        // The statement is reused, so clearing comes first: a field that is null now is skipped
        // below, and without the clear it would keep the value bound for the previous entity
        // instead of being written as NULL.
        stmt.clearBindings();
 
        Long remittanceID = entity.getRemittanceID();
        if (remittanceID != null) {
            // Bind indices are 1-based, one above each Property ordinal; leaving the id unbound
            // inserts NULL, so SQLite assigns a rowid.
            stmt.bindLong(1, remittanceID);
        }
 
        Double amount = entity.getAmount();
        if (amount != null) {
            stmt.bindDouble(2, amount);
        }
 
        java.util.Date created = entity.getCreated();
        if (created != null) {
            // A Date is bound as its millisecond count, so a Date whose getTime() is 1000 is
            // stored as 1000.
            stmt.bindLong(3, created.getTime());
        }
 
        java.util.Date selected = entity.getSelected();
        if (selected != null) {
            stmt.bindLong(4, selected.getTime());
        }
 
        java.util.Date delivery = entity.getDelivery();
        if (delivery != null) {
            stmt.bindLong(5, delivery.getTime());
        }
 
        Long status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
 
        String clientName = entity.getClientName();
        if (clientName != null) {
            stmt.bindString(7, clientName);
        }
 
        String recipientName = entity.getRecipientName();
        if (recipientName != null) {
            stmt.bindString(8, recipientName);
        }
 
        String recipientAddress = entity.getRecipientAddress();
        if (recipientAddress != null) {
            stmt.bindString(9, recipientAddress);
        }
 
        String recipientPhone = entity.getRecipientPhone();
        if (recipientPhone != null) {
            stmt.bindString(10, recipientPhone);
        }
 
        String recipientLocality = entity.getRecipientLocality();
        if (recipientLocality != null) {
            stmt.bindString(11, recipientLocality);
        }
 
        String recipientProvince = entity.getRecipientProvince();
        if (recipientProvince != null) {
            stmt.bindString(12, recipientProvince);
        }
 
        String serviceOrderId = entity.getServiceOrderId();
        if (serviceOrderId != null) {
            stmt.bindString(13, serviceOrderId);
        }
 
        Long distributorId = entity.getDistributorId();
        if (distributorId != null) {
            stmt.bindLong(14, distributorId);
        }
 
        Long providerId = entity.getProviderId();
        if (providerId != null) {
            stmt.bindLong(15, providerId);
        }
 
        Boolean sync = entity.getSync();
        if (sync != null) {
            // true is stored as 1 and false as 0, while null leaves the column NULL.
            stmt.bindLong(16, sync ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ERemittance entity) {
        // This works like the DatabaseStatement version but on a raw Android SQLiteStatement; the
        // two bodies must stay identical column for column.
        stmt.clearBindings();
 
        Long remittanceID = entity.getRemittanceID();
        if (remittanceID != null) {
            stmt.bindLong(1, remittanceID);
        }
 
        Double amount = entity.getAmount();
        if (amount != null) {
            stmt.bindDouble(2, amount);
        }
 
        java.util.Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(3, created.getTime());
        }
 
        java.util.Date selected = entity.getSelected();
        if (selected != null) {
            stmt.bindLong(4, selected.getTime());
        }
 
        java.util.Date delivery = entity.getDelivery();
        if (delivery != null) {
            stmt.bindLong(5, delivery.getTime());
        }
 
        Long status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
 
        String clientName = entity.getClientName();
        if (clientName != null) {
            stmt.bindString(7, clientName);
        }
 
        String recipientName = entity.getRecipientName();
        if (recipientName != null) {
            stmt.bindString(8, recipientName);
        }
 
        String recipientAddress = entity.getRecipientAddress();
        if (recipientAddress != null) {
            stmt.bindString(9, recipientAddress);
        }
 
        String recipientPhone = entity.getRecipientPhone();
        if (recipientPhone != null) {
            stmt.bindString(10, recipientPhone);
        }
 
        String recipientLocality = entity.getRecipientLocality();
        if (recipientLocality != null) {
            stmt.bindString(11, recipientLocality);
        }
 
        String recipientProvince = entity.getRecipientProvince();
        if (recipientProvince != null) {
            stmt.bindString(12, recipientProvince);
        }
 
        String serviceOrderId = entity.getServiceOrderId();
        if (serviceOrderId != null) {
            stmt.bindString(13, serviceOrderId);
        }
 
        Long distributorId = entity.getDistributorId();
        if (distributorId != null) {
            stmt.bindLong(14, distributorId);
        }
 
        Long providerId = entity.getProviderId();
        if (providerId != null) {
            stmt.bindLong(15, providerId);
        }
 
        Boolean sync = entity.getSync();
        if (sync != null) {
            stmt.bindLong(16, sync ? 1L: 0L);
        }
    }

    @Override
    protected final void attachEntity(ERemittance entity) {
        super.attachEntity(entity);
        // After the base class attaches the entity, the entity receives this DAO's session, which
        // is null if the DAO was built with the one-argument constructor.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the block that starts at offset; a NULL column
        // gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ERemittance readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order. Each column is checked with isNull first,
        // so SQL NULL becomes a Java null instead of 0, 0.0 or the epoch date. The offset lets the
        // same code read a remittance that sits after other columns in a joined row;
        // loadCurrentDeep passes 0.
        ERemittance entity = new ERemittance( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // remittanceID
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // amount
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // created
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // selected
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // delivery
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // clientName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // recipientName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // recipientAddress
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // recipientPhone
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // recipientLocality
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // recipientProvince
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // serviceOrderId
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // distributorId
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // providerId
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0 // sync
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ERemittance entity, int offset) {
        // Overwrites every field of an existing entity, setting it to null where the column is
        // NULL, so no stale values remain.
        entity.setRemittanceID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAmount(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setCreated(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setSelected(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setDelivery(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setClientName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRecipientName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRecipientAddress(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRecipientPhone(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRecipientLocality(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRecipientProvince(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setServiceOrderId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDistributorId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setProviderId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setSync(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ERemittance entity, long rowId) {
        // Copies the SQLite rowid from the insert into the entity, so an entity saved with a null
        // id holds its key afterwards.
        entity.setRemittanceID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ERemittance entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getRemittanceID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ERemittance entity) {
        // Unlike getKey, this method needs a non-null entity.
        return entity.getRemittanceID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows existing rows to be updated, and updates also go through
        // bindValues.
        return true;
    }
    
    /** Internal query to resolve the remittances of an EDistributor. */
    public List<ERemittance> _queryEDistributor_Remittances(Long distributorId) {
        // The lock only stops two threads from building the shared query at the same time; running
        // the query stays outside it.
        synchronized (this) {
            if (eDistributor_RemittancesQuery == null) {
                QueryBuilder<ERemittance> queryBuilder = queryBuilder();
                // eq(null) only creates parameter slot 0; the real distributor id is set on each
                // call below.
                queryBuilder.where(Properties.DistributorId.eq(null));
                eDistributor_RemittancesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter does not
        // disturb another thread running the same query.
        Query<ERemittance> query = eDistributor_RemittancesQuery.forCurrentThread();
        query.setParameter(0, distributorId);
        // Returns every remittance whose DISTRIBUTOR_ID equals the given id; a null id matches no
        // rows, because an SQL comparison with NULL is never true.
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Built once and cached. This needs daoSession to be set.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // EREMITTANCE columns under alias T come first and EDISTRIBUTOR columns under T0
            // follow, the order that loadCurrentDeep depends on.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEDistributorDao().getAllColumns());
            builder.append(" FROM EREMITTANCE T");
            // The LEFT JOIN keeps remittances whose DISTRIBUTOR_ID is NULL or matches no
            // distributor; their T0 columns come back NULL.
            builder.append(" LEFT JOIN EDISTRIBUTOR T0 ON T.\"DISTRIBUTOR_ID\"=T0.\"_id\"");
            // The trailing space lets callers append "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ERemittance loadCurrentDeep(Cursor cursor, boolean lock) {
        ERemittance entity = loadCurrent(cursor, 0, lock);
        // The distributor columns start where the remittance columns end: with 16 remittance
        // columns, the distributor block begins at offset 16.
        int offset = getAllColumns().length;

        EDistributor distributor = loadCurrentOther(daoSession.getEDistributorDao(), cursor, offset);
        entity.setDistributor(distributor);

        return entity;    
    }

    public ERemittance loadDeep(Long key) {
        // Only a single-column primary key is supported, which this table has.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument for the ? placeholder that appendColumnsEqValue
        // writes for "_id".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // No row gives null, and more than one row throws IllegalStateException with the
            // count. The finally block closes the cursor in every case.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single row is read outside any batch lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ERemittance objects. */
    public List<ERemittance> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // The capacity is taken from the row count, so the list does not grow while it fills.
        List<ERemittance> list = new ArrayList<ERemittance>(count);
        
        if (cursor.moveToFirst()) {
            // For a batch, the identity scope is locked once and room is reserved for all rows, so
            // each loadCurrentDeep call runs with lock false. The finally block releases the lock
            // even if a row fails. An empty cursor skips all of this and returns an empty list.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<ERemittance> loadDeepAllAndCloseCursor(Cursor cursor) {
        // The cursor is closed whether reading succeeds or throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ERemittance> queryDeep(String where, String... selectionArg) {
        // where is appended directly after the SELECT and its trailing space, so it must start
        // with a keyword such as WHERE; the selectionArg values fill its ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
