/*
 * Reads and writes EAnnotationRemittance entities in the EANNOTATION_REMITTANCE table through
 * greenDAO's AbstractDao, using the String ID as primary key. The Properties ordinals set the
 * column order that createTable, both bindValues methods and both readEntity methods share. The
 * deep loaders issue one query that left-joins EREMITTANCE on its "_id" column, decode the
 * annotation columns and then the remittance columns from the same cursor row, and link them
 * through setRemittance. _queryERemittance_Annotations lists the annotations with a given
 * REMITTANCE_ID through one query that is built once and reused. The DaoSession passed to the
 * two-argument constructor is required for deep loads and for attaching entities.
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
 * DAO for table "EANNOTATION_REMITTANCE".
 */
public class EAnnotationRemittanceDao extends AbstractDao<EAnnotationRemittance, String> {

    public static final String TABLENAME = "EANNOTATION_REMITTANCE";

    /**
     * Properties of entity EAnnotationRemittance.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is both the cursor position after the row offset and one less than the bind
         * index, so columns must keep this order everywhere in the class.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property RemittanceId = new Property(1, Long.class, "remittanceId", false, "REMITTANCE_ID");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property Body = new Property(3, String.class, "body", false, "BODY");
        /**
         * Persisted as INTEGER epoch milliseconds.
         */
        public final static Property Current = new Property(4, java.util.Date.class, "current", false, "CURRENT");
        /**
         * Persisted as INTEGER 1 or 0; any non-zero value reads back as true.
         */
        public final static Property Sync = new Property(5, Boolean.class, "sync", false, "SYNC");
        public final static Property UserId = new Property(6, Long.class, "userId", false, "USER_ID");
    }

    /**
     * Handed to entities in attachEntity and used to reach ERemittanceDao for the joined columns;
     * null after the one-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Cached by _queryERemittance_Annotations after the first call.
     */
    private Query<EAnnotationRemittance> eRemittance_AnnotationsQuery;
    /**
     * Join SQL cached after the first getSelectDeep call.
     */
    private String selectDeep;

    /**
     * Leaves daoSession null, so attached entities cannot resolve getRemittance and the deep
     * methods cannot reach ERemittanceDao.
     */
    public EAnnotationRemittanceDao(DaoConfig config) {
        super(config);
    }
    
    public EAnnotationRemittanceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true turns a repeated create into a no-op instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EANNOTATION_REMITTANCE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"REMITTANCE_ID\" INTEGER," + // 1: remittanceId
                "\"TYPE\" INTEGER," + // 2: type
                "\"BODY\" TEXT," + // 3: body
                "\"CURRENT\" INTEGER," + // 4: current
                "\"SYNC\" INTEGER," + // 5: sync
                "\"USER_ID\" INTEGER);"); // 6: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EANNOTATION_REMITTANCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EAnnotationRemittance entity) {
        // Clearing resets any binding from the previous entity, so a null field below goes in as
        // SQL NULL instead of a stale value.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // ID is declared NOT NULL, so an entity without an id cannot be inserted.
            stmt.bindString(1, id);
        }
 
        Long remittanceId = entity.getRemittanceId();
        if (remittanceId != null) {
            stmt.bindLong(2, remittanceId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(4, body);
        }
 
        java.util.Date current = entity.getCurrent();
        if (current != null) {
            // Stored as milliseconds since the epoch: new Date(2000) becomes 2000.
            stmt.bindLong(5, current.getTime());
        }
 
        Boolean sync = entity.getSync();
        if (sync != null) {
            // A null Boolean leaves SYNC as NULL, which reads back as null, not false.
            stmt.bindLong(6, sync ? 1L: 0L);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(7, userId);
        }
    }

    /**
     * Android SQLiteStatement version of the binding above; keep both identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EAnnotationRemittance entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Long remittanceId = entity.getRemittanceId();
        if (remittanceId != null) {
            stmt.bindLong(2, remittanceId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(4, body);
        }
 
        java.util.Date current = entity.getCurrent();
        if (current != null) {
            stmt.bindLong(5, current.getTime());
        }
 
        Boolean sync = entity.getSync();
        if (sync != null) {
            stmt.bindLong(6, sync ? 1L: 0L);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(7, userId);
        }
    }

    @Override
    protected final void attachEntity(EAnnotationRemittance entity) {
        // The entity gets the session after the base attach, so its getRemittance and its delete,
        // refresh and update calls can reach the database.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public EAnnotationRemittance readEntity(Cursor cursor, int offset) {
        // Reads the seven annotation columns starting at offset; a NULL column gives a null field,
        // and for SYNC, 1 gives true and 0 gives false.
        EAnnotationRemittance entity = new EAnnotationRemittance( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // remittanceId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // body
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // current
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // sync
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // userId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EAnnotationRemittance entity, int offset) {
        // Overwrites every field of an existing instance from the row, including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRemittanceId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setBody(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCurrent(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setSync(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setUserId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    @Override
    protected final String updateKeyAfterInsert(EAnnotationRemittance entity, long rowId) {
        // The primary key is the caller's String id, so the SQLite rowId plays no part and the id
        // is returned unchanged.
        return entity.getId();
    }
    
    @Override
    public String getKey(EAnnotationRemittance entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EAnnotationRemittance entity) {
        // Only a null id counts as missing.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "annotations" to-many relationship of ERemittance. */
    public List<EAnnotationRemittance> _queryERemittance_Annotations(Long remittanceId) {
        // Synchronizing on the DAO keeps two first callers from each building the cached query.
        synchronized (this) {
            if (eRemittance_AnnotationsQuery == null) {
                QueryBuilder<EAnnotationRemittance> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.RemittanceId.eq(null));
                eRemittance_AnnotationsQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own copy of the cached query, so the value set for parameter 0
        // stays local to this call.
        Query<EAnnotationRemittance> query = eRemittance_AnnotationsQuery.forCurrentThread();
        query.setParameter(0, remittanceId);
        return query.list();
    }

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Remittance-annotation columns first, as T, at cursor indexes 0 to 6.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // Remittance columns follow as T0; their count is not needed here, since
            // loadCurrentDeep only counts the T columns.
            SqlUtils.appendColumns(builder, "T0", daoSession.getERemittanceDao().getAllColumns());
            builder.append(" FROM EANNOTATION_REMITTANCE T");
            // REMITTANCE_ID is matched against the remittance row id "_id"; the LEFT JOIN keeps
            // annotations whose remittance is missing.
            builder.append(" LEFT JOIN EREMITTANCE T0 ON T.\"REMITTANCE_ID\"=T0.\"_id\"");
            // Ends with a space so a WHERE clause can be appended as is.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EAnnotationRemittance loadCurrentDeep(Cursor cursor, boolean lock) {
        EAnnotationRemittance entity = loadCurrent(cursor, 0, lock);
        // Seven annotation columns mean the remittance columns start at index 7.
        int offset = getAllColumns().length;

        // For an annotation with no matching remittance, these joined columns are all NULL.
        ERemittance remittance = loadCurrentOther(daoSession.getERemittanceDao(), cursor, offset);
        entity.setRemittance(remittance);

        return entity;    
    }

    public EAnnotationRemittance loadDeep(String key) {
        // The appended WHERE matches one primary-key column, ID.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // Bound as the only ? in T."ID"=?.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // An empty result returns null, and a result of more than one row throws
            // IllegalStateException.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock true, since no identity scope lock is held here, unlike in
            // loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new EAnnotationRemittance objects. */
    public List<EAnnotationRemittance> loadAllDeepFromCursor(Cursor cursor) {
        // Used both to presize the list and to reserve identity-scope room; a cursor with no rows
        // returns an empty list and never takes the lock.
        int count = cursor.getCount();
        List<EAnnotationRemittance> list = new ArrayList<EAnnotationRemittance>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // One lock spans the whole loop and is released in finally, which is why each row
                // loads with lock false.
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
    
    /**
     * Closes the cursor after reading, including when a row fails to load; loadAllDeepFromCursor
     * leaves closing to the caller.
     */
    protected List<EAnnotationRemittance> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EAnnotationRemittance> queryDeep(String where, String... selectionArg) {
        // The caller's clause is placed right after the join with no keyword added, so it must
        // begin with "WHERE" or similar, or be empty; selectionArg fills its ? marks in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
