/*
 * Checks the app's SQLite database as the app opens it: a fresh install at the current schema, and
 * upgrades from version 1 and version 12 files built with raw SQL. It also covers how the session
 * and order repositories count and update rows. oldDatabase writes the file and its user version
 * before anything opens the database. The app's open helper then upgrades it on first access,
 * through the launcher or persistence(). assertCurrentSchema compares every DAO's columns with the
 * columns actually present after the upgrade.
 */
package com.zalmerel.distributor.persistence;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalmerel.distributor.AppTestBase;
import com.zalmerel.distributor.logic.controller.ControllerManager;
import com.zalmerel.distributor.persistence.entities.DaoMaster;
import com.zalmerel.distributor.persistence.entities.EDistributor;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.SplashActivity;
import com.zalmerel.distributor.view.common.Utils;

import org.greenrobot.greendao.AbstractDao;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The database as the app opens it: DatabaseController.initORM with DbOpenHelper "distributor-db".
 */
public class PersistenceTest extends AppTestBase {

    /**
     * Version 1 table definitions. The version 12 test reuses them and adds the later columns with
     * ALTER TABLE.
     */
    private static final String V1_DISTRIBUTOR = "CREATE TABLE EDISTRIBUTOR (_id INTEGER PRIMARY KEY, NAME TEXT, EMAIL TEXT,"
            + " PHOTO TEXT, PHONE TEXT, INFO TEXT, ADDRESS TEXT, REMITTANCE_DISTRIBUTOR INTEGER, EXPIRED INTEGER, TOKEN TEXT,"
            + " TOKEN_TYPE TEXT, LAT TEXT, LNG TEXT, SYNC_LAST_DATE INTEGER, DISTRIBUTOR INTEGER,"
            + " REMITTANCE_DISTRIBUTORS_POOL INTEGER, SALDO_ACTUAL REAL, SALDO_AENTREGA REAL, SALDO_RESTANTE REAL, SESSION INTEGER)";
    private static final String V1_REMITTANCE = "CREATE TABLE EREMITTANCE (_id INTEGER PRIMARY KEY, AMOUNT REAL, CREATED INTEGER,"
            + " SELECTED INTEGER, DELIVERY INTEGER, STATUS INTEGER, CLIENT_NAME TEXT, RECIPIENT_NAME TEXT, RECIPIENT_ADDRESS TEXT,"
            + " RECIPIENT_PHONE TEXT, RECIPIENT_LOCALITY TEXT, RECIPIENT_PROVINCE TEXT, SERVICE_ORDER_ID TEXT,"
            + " DISTRIBUTOR_ID INTEGER, PROVIDER_ID INTEGER)";
    private static final String V1_ORDER = "CREATE TABLE EORDER (_id INTEGER PRIMARY KEY AUTOINCREMENT, TRANSATION_ID INTEGER,"
            + " DISPATCH INTEGER, SHIPPING INTEGER, STATE INTEGER, ADDRESS TEXT, PROVINCE_NAME TEXT, MUNICIPALITY_NAME TEXT,"
            + " SHIPPING_CLIENT INTEGER, VALE_HTML TEXT, ACTION INTEGER, REVIEW INTEGER, VALE_JSON TEXT,"
            + " OBSERVATION_COUNT INTEGER, DISTRIBUTOR_ID INTEGER)";
    private static final String V1_ANNOTATION_ORDER = "CREATE TABLE EANNOTATION_ORDER (ID TEXT PRIMARY KEY NOT NULL,"
            + " ORDER_ID INTEGER, TYPE INTEGER, BODY TEXT, CURRENT INTEGER)";
    private static final String V1_ANNOTATION_REMITTANCE = "CREATE TABLE EANNOTATION_REMITTANCE (ID TEXT PRIMARY KEY NOT NULL,"
            + " REMITTANCE_ID INTEGER, TYPE INTEGER, BODY TEXT, CURRENT INTEGER)";

    /** Writes a database at an older schema version where the app keeps its own, as an older install left it. */
    private void oldDatabase(int version, String... statements) {
        // The file name must match the one the app opens, or the app would create a fresh database
        // and the upgrade would never run.
        File file = app().getDatabasePath("distributor-db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String statement : statements) {
            db.execSQL(statement);
        }
        // Sets SQLite's user_version, which the open helper compares with SCHEMA_VERSION to decide
        // which upgrades to run.
        db.setVersion(version);
        // Closes the file so the app's own helper can open it.
        db.close();
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        }
        return names;
    }

    /** Every DAO finds its table with every column it reads and writes, at the current version. */
    private void assertCurrentSchema() {
        SQLiteDatabase db = ControllerManager.Instance(app()).getApplicationController().getDatabase();
        // Matching SCHEMA_VERSION shows that the upgrade chain ran to the end.
        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        for (AbstractDao<?, ?> dao : ControllerManager.Instance(app()).getApplicationController().getDaoSession().getAllDaos()) {
            List<String> present = columns(db, dao.getTablename());
            // containsAll lets a table keep extra columns from older versions; only a column the
            // DAO uses but the table lacks fails. The message lists the columns found.
            assertTrue(dao.getTablename() + " has " + present,
                    present.containsAll(Arrays.asList(dao.getAllColumns())));
        }
    }

    @Test
    public void newInstallHoldsEveryTableAtCurrentVersion() {
        persistence();
        // Pinned so that raising the schema version fails here until the upgrade tests are checked
        // against it.
        assertEquals(25, DaoMaster.SCHEMA_VERSION);
        assertCurrentSchema();
    }

    @Test
    public void version1DatabaseIsUpgradedKeepingSessionRemittancesAndNotes() {
        // Test data: a session row with id 49 and distributor 42, three remittances (two with
        // status 2, one with status 1), one order under distributor 42, and one note for each of
        // the order and a remittance.
        oldDatabase(1, V1_DISTRIBUTOR, V1_REMITTANCE, V1_ORDER, V1_ANNOTATION_ORDER, V1_ANNOTATION_REMITTANCE,
                "INSERT INTO EDISTRIBUTOR (_id, NAME, EMAIL, DISTRIBUTOR, REMITTANCE_DISTRIBUTOR, SALDO_ACTUAL, SESSION)"
                        + " VALUES (49, 'Ana', 'ana@example.com', 42, 7, 150.5, 1)",
                "INSERT INTO EREMITTANCE (_id, AMOUNT, STATUS, RECIPIENT_NAME, DISTRIBUTOR_ID) VALUES (501, 100, 2, 'Luis', 49)",
                "INSERT INTO EREMITTANCE (_id, AMOUNT, STATUS, RECIPIENT_NAME, DISTRIBUTOR_ID) VALUES (502, 80, 2, 'Marta', 49)",
                "INSERT INTO EREMITTANCE (_id, AMOUNT, STATUS, RECIPIENT_NAME, DISTRIBUTOR_ID) VALUES (503, 60, 1, 'Pedro', 49)",
                "INSERT INTO EORDER (TRANSATION_ID, STATE, DISTRIBUTOR_ID) VALUES (9001, 15, 42)",
                "INSERT INTO EANNOTATION_ORDER VALUES ('n1', 9001, 2, 'Cliente ausente', 1)",
                "INSERT INTO EANNOTATION_REMITTANCE VALUES ('r1', 501, 2, 'Entregar de tarde', 1)");
        // The stored session id points at row 49, so the launcher treats the user as logged in.
        Utils.setSessionId(49L, app());

        // The launcher opens the database: the migrations run, the stored session still routes to the main screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toMain = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // The balance comes from SALDO_ACTUAL in the old row.
        assertEquals(150.5, toMain.getDoubleExtra(MainActivity.BALANCE, 0), 0.001);
        // Two of the three remittances have status 2, which gives this count.
        assertEquals(2L, toMain.getLongExtra(MainActivity.REMITTANCE, -1));
        // EORDER is rebuilt at V24/V25: its rows are gone by design.
        assertEquals(0L, toMain.getLongExtra(MainActivity.DELIVERY_VOUCHER, -1));

        assertCurrentSchema();
        IPersistenceController persistence = persistence();
        // All three remittances survive the upgrade, whatever their status.
        assertEquals(3, persistence.getRemittanceRepository().all().size());
        assertEquals("Marta", persistence.getRemittanceRepository().getRemittance(502L).getRecipientName());
        assertEquals("Cliente ausente", persistence.getAnnotationOrderRepository().getAnnotationOrder(9001L).get(0).getBody());
        assertEquals("Entregar de tarde", persistence.getAnnotationRemittanceRepository().getAnnotationRemittance(501L, 2).get(0).getBody());
        // Matches the zero voucher count above: the order row did not survive.
        assertTrue(persistence.getOrderRepository().all().isEmpty());

        // Columns the migrations added are written and read back.
        EDistributor ana = persistence.getSessionRepository().byPrimaryKey(49L);
        // STATU_SALDO_INICIAL was not in the version 1 table, so writing it and reading it back by
        // email shows the column was added.
        ana.setStatuSaldoInicial(1);
        assertTrue(persistence.getSessionRepository().update(ana));
        assertEquals(Integer.valueOf(1), persistence.getSessionRepository().getSession("ana@example.com").getStatuSaldoInicial());
    }

    @Test
    public void version12DatabaseIsUpgradedKeepingBankAndAnnotations() {
        // A version 12 file: the version 1 tables plus the columns and tables a version 12 install
        // held. The order note insert has six values to match its added SYNC column.
        oldDatabase(12,
                V1_DISTRIBUTOR, "ALTER TABLE EDISTRIBUTOR ADD COLUMN STATU_SALDO_INICIAL INTEGER",
                V1_REMITTANCE, V1_ORDER, V1_ANNOTATION_ORDER, V1_ANNOTATION_REMITTANCE,
                "ALTER TABLE EANNOTATION_ORDER ADD COLUMN SYNC INTEGER",
                "ALTER TABLE EANNOTATION_REMITTANCE ADD COLUMN SYNC INTEGER",
                "CREATE TABLE EBANK (_id INTEGER PRIMARY KEY AUTOINCREMENT, AMOUNT REAL, START_AMOUNT REAL, END_AMOUNT REAL,"
                        + " MESSAGE TEXT, CREATED INTEGER, EMAIL TEXT, USER TEXT, OPERATION_TYPE INTEGER, REMITTANCE_ID INTEGER,"
                        + " TYPE INTEGER, SYNC INTEGER)",
                "CREATE TABLE EBANK_ZALMEREL (ID TEXT PRIMARY KEY NOT NULL, REMITTANCE_DISTRIBUTOR INTEGER, PAYMENT_TYPE INTEGER,"
                        + " PAYMENT_REVIEW TEXT, PAYMENT_INITIAL_AMOUNT REAL, PAYMENT_FEE REAL, PAYMENT_AMOUNT REAL, CURRENCY TEXT,"
                        + " PAYMENT_DATE INTEGER, PAYMENT_FINAL REAL, FLD_PAYMENT_NUMBER TEXT)",
                "CREATE TABLE EREMITTANCES_USER (_id INTEGER PRIMARY KEY, NAME TEXT)",
                "CREATE TABLE ESERVICE_ORDER (_id INTEGER PRIMARY KEY AUTOINCREMENT, FLD_SERVICE_ORDER_ID TEXT, FULLTOTALCUC REAL,"
                        + " FLD_PAYMENT_NUMBER TEXT, FLD_FEE REAL, FLDPROVIDERCONCILIA_AMOUNT REAL, FLDDISTAMOUNT REAL,"
                        + " FLD_REMITTANCE_ID INTEGER, FLD_REMITTANCE_DATE_EXECUTE INTEGER, FLD_REMITTANCE_EXCHANGE_RATE REAL,"
                        + " FLD_REMITTANCE_DATE_CREATED INTEGER, FLD_TRANSACTION_ID TEXT)",
                "INSERT INTO EDISTRIBUTOR (_id, EMAIL, REMITTANCE_DISTRIBUTOR, STATU_SALDO_INICIAL, SESSION)"
                        + " VALUES (7, 'dario@example.com', 7, 1, 1)",
                "INSERT INTO EBANK (AMOUNT, MESSAGE, OPERATION_TYPE, SYNC) VALUES (25.5, 'Combustible', 1, 1)",
                "INSERT INTO EREMITTANCES_USER VALUES (3, 'Carlos')",
                "INSERT INTO EANNOTATION_ORDER VALUES ('n2', 9002, 0, '/fotos/a.jpg', 1, 1)",
                "INSERT INTO EREMITTANCE (_id, AMOUNT, STATUS, DISTRIBUTOR_ID) VALUES (601, 40, 2, 7)");

        IPersistenceController persistence = persistence();
        assertCurrentSchema();
        assertEquals("dario@example.com", persistence.getSessionRepository().byPrimaryKey(7L).getEmail());
        assertEquals("Combustible", persistence.getBankRepository().all().get(0).getMessage());
        assertEquals("Carlos", persistence.getRemittanceUserRepository().all().get(0).getName());
        // SYNC stored as 1 is read back as true.
        assertTrue(persistence.getAnnotationOrderRepository().byPrimaryKey("n2").getSync());
        // The only remittance row, 601, belongs to distributor 7 with status 2, so the count is 1.
        assertEquals(Long.valueOf(1), persistence.getRemittanceRepository().getRemittances(7L));
        // Tables no migration creates are there to write into.
        assertTrue(persistence.getTransferRepository().all().isEmpty());
        assertTrue(persistence.getExpenseReportRepository().all().isEmpty());
    }

    /**
     * Builds a row marked as an open session. Its id is the row key, and distributor is the
     * separate distributor id that orders can also refer to.
     */
    private static EDistributor distributor(long id, String email, Long distributor) {
        EDistributor record = new EDistributor();
        record.setId(id);
        record.setEmail(email);
        record.setDistributor(distributor);
        record.setSession(true);
        return record;
    }

    @Test
    public void closingASessionLeavesTheOthersOpen() {
        IPersistenceController persistence = persistence();
        persistence.getSessionRepository().create(distributor(49, "ana@example.com", 42L));
        persistence.getSessionRepository().create(distributor(50, "carla@example.com", 43L));
        Utils.setSessionId(49L, app());

        // Both rows count as open before one is closed.
        assertEquals(2, persistence.getSessionRepository().sessionOpened().size());
        // Closing the active session succeeds and resets the stored active id to -1.
        assertTrue(persistence.getSessionRepository().closedSession(49L));
        assertEquals(Long.valueOf(-1), Utils.getSessionId(app()));
        List<EDistributor> open = persistence.getSessionRepository().sessionOpened();
        assertEquals(1, open.size());
        assertEquals("carla@example.com", open.get(0).getEmail());
        // The closed account keeps its row.
        assertFalse(persistence.getSessionRepository().getSession("ana@example.com").getSession());

        Utils.setSessionId(50L, app());
        // Closing an id with no row returns false and leaves the stored active id untouched.
        assertFalse(persistence.getSessionRepository().closedSession(77L));
        assertEquals(Long.valueOf(50), Utils.getSessionId(app()));
    }

    private static EOrder order(long transaction, long state, long distributorId, String note) {
        EOrder order = new EOrder();
        order.setTransationID(transaction);
        order.setState(state);
        order.setDistributorId(distributorId);
        order.setNote(note);
        // Every order starts unobserved, so the note counts below begin from all notes.
        order.setObserved(false);
        return order;
    }

    @Test
    public void notesAndVouchersCountAssignedOrdersUnderBothIds() {
        IPersistenceController persistence = persistence();
        EDistributor ana = distributor(49, "ana@example.com", 42L);
        persistence.getSessionRepository().create(ana);
        persistence.getOrderRepository().create(order(1, Utils.ASSIGNED_ORDER, 49, "Llamar antes"));
        persistence.getOrderRepository().create(order(2, Utils.ASSIGNED_ORDER, 42, "Portón azul"));
        persistence.getOrderRepository().create(order(3, Utils.ASSIGNED_ORDER, 42, ""));
        persistence.getOrderRepository().create(order(4, Utils.CONFIRM_ORDER, 42, "Ya entregada"));
        persistence.getOrderRepository().create(order(5, Utils.ASSIGNED_ORDER, 43, "De otro distribuidor"));

        assertEquals(Long.valueOf(3), persistence.getOrderRepository().getDeliveryVoucher(ana));
        List<EOrder> notes = persistence.getOrderRepository().getNotes(ana);
        assertEquals(2, notes.size());
        assertEquals(Integer.valueOf(2), persistence.getOrderRepository().getSizeNotes(ana));

        // Marks only this session's noted orders as observed; orders 4 and 5 keep their flag, as
        // checked below.
        persistence.getOrderRepository().noteObserved(ana);
        assertEquals(Integer.valueOf(0), persistence.getOrderRepository().getSizeNotes(ana));
        // Notes stay listed once seen; only the unseen count drops.
        assertEquals(2, persistence.getOrderRepository().getNotes(ana).size());
        assertFalse(persistence.getOrderRepository().byTransactionID(4L).getObserved());
        assertFalse(persistence.getOrderRepository().byTransactionID(5L).getObserved());
    }
}
