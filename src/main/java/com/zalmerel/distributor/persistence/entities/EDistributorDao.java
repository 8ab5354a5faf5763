/*
 * Converts between EDistributor objects and rows of the EDISTRIBUTOR SQLite table for greenDAO.
 * Properties, createTable, both bindValues overloads and both readEntity overloads list the same
 * 21 fields in one fixed order: column index i is read at cursor offset+i and bound to statement
 * slot i+1. Writes run from entity getters through bindValues into a reused statement. Reads run
 * from a cursor through readEntity or readKey, and attachEntity then hands each loaded entity the
 * session its lazy relations and active delete, update and refresh need. Changing a column in any
 * one of these places without the others shifts every later field.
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
 * DAO for table "EDISTRIBUTOR".
 */
public class EDistributorDao extends AbstractDao<EDistributor, Long> {

    /**
     * This name matches the quoted table name hard-coded in createTable and dropTable, so renaming
     * the table means changing all three.
     */
    public static final String TABLENAME = "EDISTRIBUTOR";

    /**
     * Properties of entity EDistributor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's index in readEntity and one less than its slot in
         * bindValues. For example, Session is ordinal 20, read at offset+20 and bound to slot 21.
         * Only Id is flagged as the primary key, stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property Photo = new Property(3, String.class, "photo", false, "PHOTO");
        public final static Property Phone = new Property(4, String.class, "phone", false, "PHONE");
        public final static Property Info = new Property(5, String.class, "info", false, "INFO");
        public final static Property Address = new Property(6, String.class, "address", false, "ADDRESS");
        public final static Property RemittanceDistributor = new Property(7, Long.class, "remittanceDistributor", false, "REMITTANCE_DISTRIBUTOR");
        public final static Property Expired = new Property(8, Long.class, "expired", false, "EXPIRED");
        public final static Property Token = new Property(9, String.class, "token", false, "TOKEN");
        public final static Property TokenType = new Property(10, String.class, "tokenType", false, "TOKEN_TYPE");
        public final static Property Lat = new Property(11, String.class, "lat", false, "LAT");
        public final static Property Lng = new Property(12, String.class, "lng", false, "LNG");
        /**
         * The Date is stored as an INTEGER of epoch milliseconds: bindValues uses getTime() and
         * readEntity rebuilds it with new Date(long).
         */
        public final static Property SyncLastDate = new Property(13, java.util.Date.class, "syncLastDate", false, "SYNC_LAST_DATE");
        public final static Property Distributor = new Property(14, Long.class, "distributor", false, "DISTRIBUTOR");
        public final static Property RemittanceDistributorsPool = new Property(15, Long.class, "remittanceDistributorsPool", false, "REMITTANCE_DISTRIBUTORS_POOL");
        public final static Property SaldoActual = new Property(16, Double.class, "saldoActual", false, "SALDO_ACTUAL");
        /**
         * The column is spelled SALDO_AENTREGA, exactly as in createTable, so raw SQL or
         * where-clauses must use that spelling.
         */
        public final static Property SaldoAEntrega = new Property(17, Double.class, "saldoAEntrega", false, "SALDO_AENTREGA");
        public final static Property SaldoRestante = new Property(18, Double.class, "saldoRestante", false, "SALDO_RESTANTE");
        public final static Property StatuSaldoInicial = new Property(19, Integer.class, "statuSaldoInicial", false, "STATU_SALDO_INICIAL");
        /**
         * The Boolean is kept as INTEGER 1 or 0, or NULL when unset.
         */
        public final static Property Session = new Property(20, Boolean.class, "session", false, "SESSION");
    }

    /**
     * This is set only by the two-argument constructor. With the one-argument constructor it stays
     * null, attachEntity passes null on, and the entity's relation getters, delete, update and
     * refresh then throw DaoException.
     */
    private DaoSession daoSession;

    /**
     * This constructor leaves daoSession null, so entities it loads cannot resolve orders or
     * remittances.
     */
    public EDistributorDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is kept here as well as in the base class so that attachEntity can pass it to
     * each entity.
     */
    public EDistributorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists instead
        // of failing, so repeated schema setup is harmless.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id INTEGER PRIMARY KEY" makes the id an alias of SQLite's rowid, so a row inserted
        // with a NULL id gets a rowid assigned by SQLite. Balances are REAL, while the date and
        // boolean columns are INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"EDISTRIBUTOR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"EMAIL\" TEXT," + // 2: email
                "\"PHOTO\" TEXT," + // 3: photo
                "\"PHONE\" TEXT," + // 4: phone
                "\"INFO\" TEXT," + // 5: info
                "\"ADDRESS\" TEXT," + // 6: address
                "\"REMITTANCE_DISTRIBUTOR\" INTEGER," + // 7: remittanceDistributor
                "\"EXPIRED\" INTEGER," + // 8: expired
                "\"TOKEN\" TEXT," + // 9: token
                "\"TOKEN_TYPE\" TEXT," + // 10: tokenType
                "\"LAT\" TEXT," + // 11: lat
                "\"LNG\" TEXT," + // 12: lng
                "\"SYNC_LAST_DATE\" INTEGER," + // 13: syncLastDate
                "\"DISTRIBUTOR\" INTEGER," + // 14: distributor
                "\"REMITTANCE_DISTRIBUTORS_POOL\" INTEGER," + // 15: remittanceDistributorsPool
                "\"SALDO_ACTUAL\" REAL," + // 16: saldoActual
                "\"SALDO_AENTREGA\" REAL," + // 17: saldoAEntrega
                "\"SALDO_RESTANTE\" REAL," + // 18: saldoRestante
                "\"STATU_SALDO_INICIAL\" INTEGER," + // 19: statuSaldoInicial
                "\"SESSION\" INTEGER);"); // 20: session
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EDISTRIBUTOR\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EDistributor entity) {
        // The statement is reused across entities, and a null field skips its bind. Without
        // clearing first, the previous entity's value in that slot would be written again instead
        // of NULL.
        stmt.clearBindings();
 
        // Slots are 1-based, one more than the Property ordinal. A null id leaves slot 1 unbound
        // (NULL), so on insert SQLite chooses the rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(4, photo);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(5, phone);
        }
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(6, info);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }
 
        Long remittanceDistributor = entity.getRemittanceDistributor();
        if (remittanceDistributor != null) {
            stmt.bindLong(8, remittanceDistributor);
        }
 
        Long expired = entity.getExpired();
        if (expired != null) {
            stmt.bindLong(9, expired);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(10, token);
        }
 
        String tokenType = entity.getTokenType();
        if (tokenType != null) {
            stmt.bindString(11, tokenType);
        }
 
        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(12, lat);
        }
 
        String lng = entity.getLng();
        if (lng != null) {
            stmt.bindString(13, lng);
        }
 
        // Only the millisecond value is stored; the Date object itself is not kept.
        java.util.Date syncLastDate = entity.getSyncLastDate();
        if (syncLastDate != null) {
            stmt.bindLong(14, syncLastDate.getTime());
        }
 
        Long distributor = entity.getDistributor();
        if (distributor != null) {
            stmt.bindLong(15, distributor);
        }
 
        Long remittanceDistributorsPool = entity.getRemittanceDistributorsPool();
        if (remittanceDistributorsPool != null) {
            stmt.bindLong(16, remittanceDistributorsPool);
        }
 
        Double saldoActual = entity.getSaldoActual();
        if (saldoActual != null) {
            stmt.bindDouble(17, saldoActual);
        }
 
        Double saldoAEntrega = entity.getSaldoAEntrega();
        if (saldoAEntrega != null) {
            stmt.bindDouble(18, saldoAEntrega);
        }
 
        Double saldoRestante = entity.getSaldoRestante();
        if (saldoRestante != null) {
            stmt.bindDouble(19, saldoRestante);
        }
 
        // The Integer is widened to long, because the statement binds only long integers.
        Integer statuSaldoInicial = entity.getStatuSaldoInicial();
        if (statuSaldoInicial != null) {
            stmt.bindLong(20, statuSaldoInicial);
        }
 
        // true binds 1 and false binds 0, while null leaves the column NULL, so three states
        // survive a round trip.
        Boolean session = entity.getSession();
        if (session != null) {
            stmt.bindLong(21, session ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EDistributor entity) {
        // This repeats the binding above for the platform SQLiteStatement type. Both overloads
        // must stay field-for-field identical, or the two insert paths would store different rows.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(4, photo);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(5, phone);
        }
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(6, info);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }
 
        Long remittanceDistributor = entity.getRemittanceDistributor();
        if (remittanceDistributor != null) {
            stmt.bindLong(8, remittanceDistributor);
        }
 
        Long expired = entity.getExpired();
        if (expired != null) {
            stmt.bindLong(9, expired);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(10, token);
        }
 
        String tokenType = entity.getTokenType();
        if (tokenType != null) {
            stmt.bindString(11, tokenType);
        }
 
        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(12, lat);
        }
 
        String lng = entity.getLng();
        if (lng != null) {
            stmt.bindString(13, lng);
        }
 
        java.util.Date syncLastDate = entity.getSyncLastDate();
        if (syncLastDate != null) {
            stmt.bindLong(14, syncLastDate.getTime());
        }
 
        Long distributor = entity.getDistributor();
        if (distributor != null) {
            stmt.bindLong(15, distributor);
        }
 
        Long remittanceDistributorsPool = entity.getRemittanceDistributorsPool();
        if (remittanceDistributorsPool != null) {
            stmt.bindLong(16, remittanceDistributorsPool);
        }
 
        Double saldoActual = entity.getSaldoActual();
        if (saldoActual != null) {
            stmt.bindDouble(17, saldoActual);
        }
 
        Double saldoAEntrega = entity.getSaldoAEntrega();
        if (saldoAEntrega != null) {
            stmt.bindDouble(18, saldoAEntrega);
        }
 
        Double saldoRestante = entity.getSaldoRestante();
        if (saldoRestante != null) {
            stmt.bindDouble(19, saldoRestante);
        }
 
        Integer statuSaldoInicial = entity.getStatuSaldoInicial();
        if (statuSaldoInicial != null) {
            stmt.bindLong(20, statuSaldoInicial);
        }
 
        Boolean session = entity.getSession();
        if (session != null) {
            stmt.bindLong(21, session ? 1L: 0L);
        }
    }

    @Override
    protected final void attachEntity(EDistributor entity) {
        // Base attachment runs first; the session is then injected so relations and active
        // operations on this entity work.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset, so the same code reads a row whose entity
        // columns begin later in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public EDistributor readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow column order. Each column is checked with isNull first,
        // so a NULL maps to a null field rather than a primitive value. The session column is
        // decoded as getShort != 0.
        EDistributor entity = new EDistributor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // photo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phone
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // info
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // address
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // remittanceDistributor
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // expired
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // token
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // tokenType
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // lat
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // lng
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // syncLastDate
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // distributor
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // remittanceDistributorsPool
            cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16), // saldoActual
            cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17), // saldoAEntrega
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // saldoRestante
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // statuSaldoInicial
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0 // session
        );
        // The new object is not attached here; attachEntity gives it its session.
        return entity;
    }
     
    /**
     * This refills an existing object in place, for example on refresh, using the same offsets as
     * the constructor-based overload. The relation lists already cached on the entity are not
     * cleared by this method.
     */
    @Override
    public void readEntity(Cursor cursor, EDistributor entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhoto(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setInfo(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemittanceDistributor(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setExpired(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setToken(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTokenType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLat(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLng(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // Stored milliseconds become a new Date object, and NULL becomes null.
        entity.setSyncLastDate(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setDistributor(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setRemittanceDistributorsPool(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setSaldoActual(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setSaldoAEntrega(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setSaldoRestante(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setStatuSaldoInicial(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        // Any nonzero value reads as true, for example 1 gives true and 0 gives false, while NULL
        // gives null.
        entity.setSession(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EDistributor entity, long rowId) {
        // After an insert, SQLite's rowId is written into the entity. Because "_id" aliases the
        // rowid, an entity inserted with a null id, for example one assigned rowid 7, ends up with
        // id 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EDistributor entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EDistributor entity) {
        // An entity whose id is null is treated as having no key, which is the case before an
        // insert has assigned one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base DAO it may write into existing entity objects, which the
        // in-place readEntity and updateKeyAfterInsert do.
        return true;
    }
    
}
