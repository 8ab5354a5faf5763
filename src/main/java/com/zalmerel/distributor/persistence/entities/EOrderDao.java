/*
 * Maps EOrder objects to rows of the EORDER SQLite table through greenDAO's AbstractDao, with the
 * Long _id column as the key. The Properties ordinals, the column order in createTable, the
 * 1-based indexes in both bindValues overloads and the cursor offsets in both readEntity methods
 * all describe the same 36 columns in the same order, so a column change must be made in every one
 * of them. Writes go from entity to statement through bindValues, and reads go from cursor to
 * entity through readEntity. Besides plain table access, the DAO loads an order together with its
 * EDistributor through a LEFT JOIN prefix built by getSelectDeep, and it lists the orders carrying
 * a given distributor id.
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
 * DAO for table "EORDER".
 */
public class EOrderDao extends AbstractDao<EOrder, Long> {

    /**
     * Names the table, but createTable, dropTable and the deep-join SQL spell EORDER out
     * themselves instead of reading this constant, so a rename must touch those strings too.
     */
    public static final String TABLENAME = "EORDER";

    /**
     * Properties of entity EOrder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property carries its ordinal, Java type, entity field name, whether it is the
         * primary key, and column name. The ordinal is the column's position in the table and in
         * the cursor, so Id at ordinal 0 is read at offset + 0 and bound at statement index 1. Id
         * maps to the _id column, the key of this DAO.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TransationID = new Property(1, Long.class, "transationID", false, "TRANSATION_ID");
        /**
         * Date properties are stored as INTEGER milliseconds since the epoch: getTime() on write,
         * new Date(long) on read.
         */
        public final static Property Dispatch = new Property(2, java.util.Date.class, "dispatch", false, "DISPATCH");
        public final static Property Shipping = new Property(3, java.util.Date.class, "shipping", false, "SHIPPING");
        public final static Property State = new Property(4, Long.class, "state", false, "STATE");
        public final static Property Address = new Property(5, String.class, "address", false, "ADDRESS");
        public final static Property ProvinceName = new Property(6, String.class, "provinceName", false, "PROVINCE_NAME");
        public final static Property MunicipalityName = new Property(7, String.class, "municipalityName", false, "MUNICIPALITY_NAME");
        public final static Property ShippingClient = new Property(8, java.util.Date.class, "shippingClient", false, "SHIPPING_CLIENT");
        public final static Property ValeHtml = new Property(9, String.class, "valeHtml", false, "VALE_HTML");
        public final static Property Action = new Property(10, Long.class, "action", false, "ACTION");
        public final static Property Review = new Property(11, java.util.Date.class, "review", false, "REVIEW");
        public final static Property ValeJson = new Property(12, String.class, "valeJson", false, "VALE_JSON");
        public final static Property ObservationCount = new Property(13, Long.class, "observationCount", false, "OBSERVATION_COUNT");
        public final static Property Lat = new Property(14, String.class, "lat", false, "LAT");
        public final static Property Lng = new Property(15, String.class, "lng", false, "LNG");
        public final static Property ConfirmedLat = new Property(16, String.class, "confirmedLat", false, "CONFIRMED_LAT");
        public final static Property ConfirmedLng = new Property(17, String.class, "confirmedLng", false, "CONFIRMED_LNG");
        /**
         * Boolean properties are stored as INTEGER 1 or 0, and reading treats any nonzero value as
         * true.
         */
        public final static Property Sync = new Property(18, Boolean.class, "sync", false, "SYNC");
        public final static Property Name = new Property(19, String.class, "name", false, "NAME");
        public final static Property Ci = new Property(20, String.class, "ci", false, "CI");
        public final static Property ConfirmedShippingClient = new Property(21, java.util.Date.class, "confirmedShippingClient", false, "CONFIRMED_SHIPPING_CLIENT");
        /**
         * Integer properties share the INTEGER column type with the Long ones but are read back
         * with getInt, so their stored values must fit in an int.
         */
        public final static Property PriorityOrder = new Property(22, Integer.class, "priorityOrder", false, "PRIORITY_ORDER");
        public final static Property DeliveryOrder = new Property(23, Integer.class, "deliveryOrder", false, "DELIVERY_ORDER");
        public final static Property IdDispatch = new Property(24, Long.class, "idDispatch", false, "ID_DISPATCH");
        public final static Property Note = new Property(25, String.class, "note", false, "NOTE");
        public final static Property Observed = new Property(26, Boolean.class, "observed", false, "OBSERVED");
        public final static Property OrderReposition = new Property(27, Boolean.class, "orderReposition", false, "ORDER_REPOSITION");
        public final static Property IdDeliveryAddresses = new Property(28, Integer.class, "idDeliveryAddresses", false, "ID_DELIVERY_ADDRESSES");
        public final static Property Phone = new Property(29, String.class, "phone", false, "PHONE");
        public final static Property PaymentType = new Property(30, Integer.class, "paymentType", false, "PAYMENT_TYPE");
        public final static Property Courrier = new Property(31, String.class, "courrier", false, "COURRIER");
        public final static Property PartialOrders = new Property(32, String.class, "partialOrders", false, "PARTIAL_ORDERS");
        public final static Property Incidence = new Property(33, Boolean.class, "incidence", false, "INCIDENCE");
        public final static Property CoordinateObservation = new Property(34, String.class, "coordinateObservation", false, "COORDINATE_OBSERVATION");
        /**
         * DISTRIBUTOR_ID is the column the deep join matches against EDISTRIBUTOR._id and the
         * column the distributor-orders query filters on.
         */
        public final static Property DistributorId = new Property(35, Long.class, "distributorId", false, "DISTRIBUTOR_ID");
    };

    /**
     * Only the two-argument constructor sets this field. attachEntity passes it on to entities,
     * and getSelectDeep and loadCurrentDeep dereference it to reach EDistributorDao, so deep loads
     * need that constructor.
     */
    private DaoSession daoSession;

    /**
     * Built on the first _queryEDistributor_Orders call and reused afterwards; only its parameter
     * changes from call to call.
     */
    private Query<EOrder> eDistributor_OrdersQuery;
    /**
     * Cached SELECT ... FROM ... LEFT JOIN prefix for the deep queries, filled on the first
     * getSelectDeep call.
     */
    private String selectDeep;

    /**
     * Leaves daoSession null, so this form suits plain table access only.
     */
    public EOrderDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session as well as passing it to the superclass, because
     * attachEntity and the deep-load methods read this field.
     */
    public EOrderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "EORDER" (...),
        // so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it when an insert leaves it
        // unbound, and AUTOINCREMENT keeps it from reusing the ids of deleted rows. No column is
        // NOT NULL, which matches the entity side, where every field is a boxed type that may be
        // null.
        db.execSQL("CREATE TABLE " + constraint + "\"EORDER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TRANSATION_ID\" INTEGER," + // 1: transationID
                "\"DISPATCH\" INTEGER," + // 2: dispatch
                "\"SHIPPING\" INTEGER," + // 3: shipping
                "\"STATE\" INTEGER," + // 4: state
                "\"ADDRESS\" TEXT," + // 5: address
                "\"PROVINCE_NAME\" TEXT," + // 6: provinceName
                "\"MUNICIPALITY_NAME\" TEXT," + // 7: municipalityName
                "\"SHIPPING_CLIENT\" INTEGER," + // 8: shippingClient
                "\"VALE_HTML\" TEXT," + // 9: valeHtml
                "\"ACTION\" INTEGER," + // 10: action
                "\"REVIEW\" INTEGER," + // 11: review
                "\"VALE_JSON\" TEXT," + // 12: valeJson
                "\"OBSERVATION_COUNT\" INTEGER," + // 13: observationCount
                "\"LAT\" TEXT," + // 14: lat
                "\"LNG\" TEXT," + // 15: lng
                "\"CONFIRMED_LAT\" TEXT," + // 16: confirmedLat
                "\"CONFIRMED_LNG\" TEXT," + // 17: confirmedLng
                "\"SYNC\" INTEGER," + // 18: sync
                "\"NAME\" TEXT," + // 19: name
                "\"CI\" TEXT," + // 20: ci
                "\"CONFIRMED_SHIPPING_CLIENT\" INTEGER," + // 21: confirmedShippingClient
                "\"PRIORITY_ORDER\" INTEGER," + // 22: priorityOrder
                "\"DELIVERY_ORDER\" INTEGER," + // 23: deliveryOrder
                "\"ID_DISPATCH\" INTEGER," + // 24: idDispatch
                "\"NOTE\" TEXT," + // 25: note
                "\"OBSERVED\" INTEGER," + // 26: observed
                "\"ORDER_REPOSITION\" INTEGER," + // 27: orderReposition
                "\"ID_DELIVERY_ADDRESSES\" INTEGER," + // 28: idDeliveryAddresses
                "\"PHONE\" TEXT," + // 29: phone
                "\"PAYMENT_TYPE\" INTEGER," + // 30: paymentType
                "\"COURRIER\" TEXT," + // 31: courrier
                "\"PARTIAL_ORDERS\" TEXT," + // 32: partialOrders
                "\"INCIDENCE\" INTEGER," + // 33: incidence
                "\"COORDINATE_OBSERVATION\" TEXT," + // 34: coordinateObservation
                "\"DISTRIBUTOR_ID\" INTEGER);"); // 35: distributorId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EORDER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, EOrder entity) {
        // The statement is reused across entities, so old bindings are cleared first. A null field
        // is then simply left unbound, which SQLite reads as NULL. Each value goes to its property
        // ordinal plus one because statement parameters count from 1: transationID at ordinal 1
        // goes to index 2, and distributorId at ordinal 35 goes to index 36.
        stmt.clearBindings();
 
        // A null id stays unbound so the database picks the key, and updateKeyAfterInsert then
        // writes the new row id back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long transationID = entity.getTransationID();
        if (transationID != null) {
            stmt.bindLong(2, transationID);
        }
 
        java.util.Date dispatch = entity.getDispatch();
        if (dispatch != null) {
            // Dates are bound as epoch milliseconds; a Date 1000 ms after the epoch is stored as
            // 1000.
            stmt.bindLong(3, dispatch.getTime());
        }
 
        java.util.Date shipping = entity.getShipping();
        if (shipping != null) {
            stmt.bindLong(4, shipping.getTime());
        }
 
        Long state = entity.getState();
        if (state != null) {
            stmt.bindLong(5, state);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(6, address);
        }
 
        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(7, provinceName);
        }
 
        String municipalityName = entity.getMunicipalityName();
        if (municipalityName != null) {
            stmt.bindString(8, municipalityName);
        }
 
        java.util.Date shippingClient = entity.getShippingClient();
        if (shippingClient != null) {
            stmt.bindLong(9, shippingClient.getTime());
        }
 
        String valeHtml = entity.getValeHtml();
        if (valeHtml != null) {
            stmt.bindString(10, valeHtml);
        }
 
        Long action = entity.getAction();
        if (action != null) {
            stmt.bindLong(11, action);
        }
 
        java.util.Date review = entity.getReview();
        if (review != null) {
            stmt.bindLong(12, review.getTime());
        }
 
        String valeJson = entity.getValeJson();
        if (valeJson != null) {
            stmt.bindString(13, valeJson);
        }
 
        Long observationCount = entity.getObservationCount();
        if (observationCount != null) {
            stmt.bindLong(14, observationCount);
        }
 
        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(15, lat);
        }
 
        String lng = entity.getLng();
        if (lng != null) {
            stmt.bindString(16, lng);
        }
 
        String confirmedLat = entity.getConfirmedLat();
        if (confirmedLat != null) {
            stmt.bindString(17, confirmedLat);
        }
 
        String confirmedLng = entity.getConfirmedLng();
        if (confirmedLng != null) {
            stmt.bindString(18, confirmedLng);
        }
 
        Boolean sync = entity.getSync();
        if (sync != null) {
            // Booleans are bound as 1 for true and 0 for false.
            stmt.bindLong(19, sync ? 1L: 0L);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(20, name);
        }
 
        String ci = entity.getCi();
        if (ci != null) {
            stmt.bindString(21, ci);
        }
 
        java.util.Date confirmedShippingClient = entity.getConfirmedShippingClient();
        if (confirmedShippingClient != null) {
            stmt.bindLong(22, confirmedShippingClient.getTime());
        }
 
        Integer priorityOrder = entity.getPriorityOrder();
        if (priorityOrder != null) {
            // The Integer is widened to long for bindLong; reading narrows it back with getInt.
            stmt.bindLong(23, priorityOrder);
        }
 
        Integer deliveryOrder = entity.getDeliveryOrder();
        if (deliveryOrder != null) {
            stmt.bindLong(24, deliveryOrder);
        }
 
        Long idDispatch = entity.getIdDispatch();
        if (idDispatch != null) {
            stmt.bindLong(25, idDispatch);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(26, note);
        }
 
        Boolean observed = entity.getObserved();
        if (observed != null) {
            stmt.bindLong(27, observed ? 1L: 0L);
        }
 
        Boolean orderReposition = entity.getOrderReposition();
        if (orderReposition != null) {
            stmt.bindLong(28, orderReposition ? 1L: 0L);
        }
 
        Integer idDeliveryAddresses = entity.getIdDeliveryAddresses();
        if (idDeliveryAddresses != null) {
            stmt.bindLong(29, idDeliveryAddresses);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(30, phone);
        }
 
        Integer paymentType = entity.getPaymentType();
        if (paymentType != null) {
            stmt.bindLong(31, paymentType);
        }
 
        String courrier = entity.getCourrier();
        if (courrier != null) {
            stmt.bindString(32, courrier);
        }
 
        String partialOrders = entity.getPartialOrders();
        if (partialOrders != null) {
            stmt.bindString(33, partialOrders);
        }
 
        Boolean incidence = entity.getIncidence();
        if (incidence != null) {
            stmt.bindLong(34, incidence ? 1L: 0L);
        }
 
        String coordinateObservation = entity.getCoordinateObservation();
        if (coordinateObservation != null) {
            stmt.bindString(35, coordinateObservation);
        }
 
        Long distributorId = entity.getDistributorId();
        if (distributorId != null) {
            stmt.bindLong(36, distributorId);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EOrder entity) {
        // Same mapping as the DatabaseStatement overload, for Android's SQLiteStatement. The two
        // bodies must keep identical indexes and conversions, or rows written along one path would
        // differ from rows written along the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long transationID = entity.getTransationID();
        if (transationID != null) {
            stmt.bindLong(2, transationID);
        }
 
        java.util.Date dispatch = entity.getDispatch();
        if (dispatch != null) {
            stmt.bindLong(3, dispatch.getTime());
        }
 
        java.util.Date shipping = entity.getShipping();
        if (shipping != null) {
            stmt.bindLong(4, shipping.getTime());
        }
 
        Long state = entity.getState();
        if (state != null) {
            stmt.bindLong(5, state);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(6, address);
        }
 
        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(7, provinceName);
        }
 
        String municipalityName = entity.getMunicipalityName();
        if (municipalityName != null) {
            stmt.bindString(8, municipalityName);
        }
 
        java.util.Date shippingClient = entity.getShippingClient();
        if (shippingClient != null) {
            stmt.bindLong(9, shippingClient.getTime());
        }
 
        String valeHtml = entity.getValeHtml();
        if (valeHtml != null) {
            stmt.bindString(10, valeHtml);
        }
 
        Long action = entity.getAction();
        if (action != null) {
            stmt.bindLong(11, action);
        }
 
        java.util.Date review = entity.getReview();
        if (review != null) {
            stmt.bindLong(12, review.getTime());
        }
 
        String valeJson = entity.getValeJson();
        if (valeJson != null) {
            stmt.bindString(13, valeJson);
        }
 
        Long observationCount = entity.getObservationCount();
        if (observationCount != null) {
            stmt.bindLong(14, observationCount);
        }
 
        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(15, lat);
        }
 
        String lng = entity.getLng();
        if (lng != null) {
            stmt.bindString(16, lng);
        }
 
        String confirmedLat = entity.getConfirmedLat();
        if (confirmedLat != null) {
            stmt.bindString(17, confirmedLat);
        }
 
        String confirmedLng = entity.getConfirmedLng();
        if (confirmedLng != null) {
            stmt.bindString(18, confirmedLng);
        }
 
        Boolean sync = entity.getSync();
        if (sync != null) {
            stmt.bindLong(19, sync ? 1L: 0L);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(20, name);
        }
 
        String ci = entity.getCi();
        if (ci != null) {
            stmt.bindString(21, ci);
        }
 
        java.util.Date confirmedShippingClient = entity.getConfirmedShippingClient();
        if (confirmedShippingClient != null) {
            stmt.bindLong(22, confirmedShippingClient.getTime());
        }
 
        Integer priorityOrder = entity.getPriorityOrder();
        if (priorityOrder != null) {
            stmt.bindLong(23, priorityOrder);
        }
 
        Integer deliveryOrder = entity.getDeliveryOrder();
        if (deliveryOrder != null) {
            stmt.bindLong(24, deliveryOrder);
        }
 
        Long idDispatch = entity.getIdDispatch();
        if (idDispatch != null) {
            stmt.bindLong(25, idDispatch);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(26, note);
        }
 
        Boolean observed = entity.getObserved();
        if (observed != null) {
            stmt.bindLong(27, observed ? 1L: 0L);
        }
 
        Boolean orderReposition = entity.getOrderReposition();
        if (orderReposition != null) {
            stmt.bindLong(28, orderReposition ? 1L: 0L);
        }
 
        Integer idDeliveryAddresses = entity.getIdDeliveryAddresses();
        if (idDeliveryAddresses != null) {
            stmt.bindLong(29, idDeliveryAddresses);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(30, phone);
        }
 
        Integer paymentType = entity.getPaymentType();
        if (paymentType != null) {
            stmt.bindLong(31, paymentType);
        }
 
        String courrier = entity.getCourrier();
        if (courrier != null) {
            stmt.bindString(32, courrier);
        }
 
        String partialOrders = entity.getPartialOrders();
        if (partialOrders != null) {
            stmt.bindString(33, partialOrders);
        }
 
        Boolean incidence = entity.getIncidence();
        if (incidence != null) {
            stmt.bindLong(34, incidence ? 1L: 0L);
        }
 
        String coordinateObservation = entity.getCoordinateObservation();
        if (coordinateObservation != null) {
            stmt.bindString(35, coordinateObservation);
        }
 
        Long distributorId = entity.getDistributorId();
        if (distributorId != null) {
            stmt.bindLong(36, distributorId);
        }
    }

    /**
     * After the superclass work, hands the entity this DAO's session through __setDaoSession; with
     * the one-argument constructor that session is null.
     */
    @Override
    protected final void attachEntity(EOrder entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the cursor, at offset 0 for a
        // plain select, and a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EOrder readEntity(Cursor cursor, int offset) {
        // Builds a new EOrder from the 36 columns starting at offset, with column offset + n
        // feeding the constructor argument for ordinal n. The offset lets the same reader work on
        // joined rows, where this block may not come first. Each column is tested with isNull
        // first, so SQL NULL becomes a Java null rather than 0, false or a Date at the epoch.
        // Boolean columns are read with getShort and compared to 0.
        EOrder entity = new EOrder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // transationID
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // dispatch
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // shipping
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // state
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // address
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // provinceName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // municipalityName
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // shippingClient
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // valeHtml
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // action
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // review
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // valeJson
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // observationCount
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // lat
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // lng
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // confirmedLat
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // confirmedLng
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // sync
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // name
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // ci
            cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)), // confirmedShippingClient
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // priorityOrder
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // deliveryOrder
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24), // idDispatch
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // note
            cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0, // observed
            cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0, // orderReposition
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28), // idDeliveryAddresses
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // phone
            cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30), // paymentType
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // courrier
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // partialOrders
            cursor.isNull(offset + 33) ? null : cursor.getShort(offset + 33) != 0, // incidence
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // coordinateObservation
            cursor.isNull(offset + 35) ? null : cursor.getLong(offset + 35) // distributorId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EOrder entity, int offset) {
        // Overwrites every field of an existing instance, using the same offsets and NULL handling
        // as the constructing readEntity, so an entity already held in memory can be refreshed in
        // place without creating a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTransationID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDispatch(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setShipping(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setState(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setAddress(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProvinceName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMunicipalityName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setShippingClient(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setValeHtml(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAction(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setReview(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setValeJson(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setObservationCount(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setLat(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLng(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setConfirmedLat(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setConfirmedLng(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSync(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCi(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setConfirmedShippingClient(cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)));
        entity.setPriorityOrder(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setDeliveryOrder(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setIdDispatch(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setNote(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setObserved(cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0);
        entity.setOrderReposition(cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0);
        entity.setIdDeliveryAddresses(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
        entity.setPhone(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setPaymentType(cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30));
        entity.setCourrier(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setPartialOrders(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setIncidence(cursor.isNull(offset + 33) ? null : cursor.getShort(offset + 33) != 0);
        entity.setCoordinateObservation(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setDistributorId(cursor.isNull(offset + 35) ? null : cursor.getLong(offset + 35));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(EOrder entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY it is SQLite's rowid, so the rowId returned by the
        // insert is the new key. Writing it into the entity lets later updates and deletes find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EOrder entity) {
        // A null entity gives a null key instead of an exception, and an entity not yet inserted
        // without a preset id gives null as well.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(EOrder entity) {
        // True once the entity has an id, whether the caller set it or an insert assigned it. The
        // entity itself must not be null here.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls on this table, which rewrite a row found by its key.
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of EDistributor to its orders. */
    public List<EOrder> _queryEDistributor_Orders(Long distributorId) {
        // The lock makes the lazy build run at most once even when several threads call at the
        // same time, and the built Query is then shared by all of them.
        synchronized (this) {
            if (eDistributor_OrdersQuery == null) {
                QueryBuilder<EOrder> queryBuilder = queryBuilder();
                // Filters on DISTRIBUTOR_ID equal to a single parameter whose value each call
                // supplies at index 0. If that value is null, the SQL comparison is never true and
                // the list comes back empty.
                queryBuilder.where(Properties.DistributorId.eq(null));
                eDistributor_OrdersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns the calling thread's own copy of the shared query, so setting
        // its parameter here does not disturb another thread running the same query.
        Query<EOrder> query = eDistributor_OrdersQuery.forCurrentThread();
        query.setParameter(0, distributorId);
        // Runs the query and returns the matches; a distributor id with no orders gives an empty
        // list.
        return query.list();
    }

    /**
     * Built once and then served from selectDeep.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The EORDER columns come first under alias T, then EDISTRIBUTOR's columns under T0.
            // loadCurrentDeep relies on this order when it splits the row.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEDistributorDao().getAllColumns());
            builder.append(" FROM EORDER T");
            // A LEFT JOIN keeps orders whose DISTRIBUTOR_ID is NULL or matches no distributor, and
            // their T0 columns come back as NULL.
            builder.append(" LEFT JOIN EDISTRIBUTOR T0 ON T.\"DISTRIBUTOR_ID\"=T0.\"_id\"");
            // The trailing space lets loadDeep and queryDeep append their clauses directly after
            // the prefix.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EOrder loadCurrentDeep(Cursor cursor, boolean lock) {
        // Reads the order from columns 0 to 35. The lock argument tells loadCurrent whether to
        // take the identity-scope lock itself; it is false when the caller already holds that
        // lock.
        EOrder entity = loadCurrent(cursor, 0, lock);
        // The distributor columns start right after this table's columns: with 36 EORDER columns,
        // the EDistributor block begins at index 36.
        int offset = getAllColumns().length;

        // Reads the joined columns through EDistributorDao starting at that offset and attaches
        // the result to the order through setDistributor.
        EDistributor distributor = loadCurrentOther(daoSession.getEDistributorDao(), cursor, offset);
        entity.setDistributor(distributor);

        return entity;    
    }

    public EOrder loadDeep(Long key) {
        // Loading by key needs a single-column primary key, which _id is.
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the _id column of alias T compared to one parameter, so the key binds as the
        // only argument.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // rawQuery takes string arguments, so the Long key is passed as its decimal text; key 42
        // is bound as "42".
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row returns null, and more than one row throws with the row count in the message,
            // so only an exact single match is loaded.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because nothing outside this method holds the identity-scope lock
            // here.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // exception above.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new EOrder objects. */
    public List<EOrder> loadAllDeepFromCursor(Cursor cursor) {
        // Sizes the list to the cursor's row count in advance.
        int count = cursor.getCount();
        List<EOrder> list = new ArrayList<EOrder>(count);
        
        // An empty cursor skips both the locking and the loop and yields an empty list.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // Locks the identity scope once for the whole batch and reserves room for count
                // entries, so each row is loaded with lock false instead of locking per row.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks even if reading a row throws, so the scope is not left locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor whether or not reading succeeds, so callers must not use it afterwards.
     */
    protected List<EOrder> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EOrder> queryDeep(String where, String... selectionArg) {
        // The where text is appended verbatim after the cached prefix and its trailing space, so
        // it must bring its own keyword, e.g. WHERE T."STATE"=? with the value in selectionArg.
        // _id exists in both joined tables, so it must be written as T."_id" or T0."_id".
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        // The cursor is read into a list and closed before the list is returned.
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
