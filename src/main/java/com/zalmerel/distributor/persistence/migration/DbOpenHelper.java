package com.zalmerel.distributor.persistence.migration;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zalmerel.distributor.persistence.entities.DaoMaster;
import com.zalmerel.distributor.persistence.entities.EDistributorDao;
import com.zalmerel.distributor.persistence.entities.EExpenseReportDao;
import com.zalmerel.distributor.persistence.entities.ETransferDao;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV10;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV11;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV12;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV13;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV14;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV15;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV16;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV17;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV18;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV2;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV20;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV21;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV22;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV23;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV24;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV25;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV4;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV5;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV6;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV8;
import com.zalmerel.distributor.persistence.migration.taks.MigrationV9;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app database. A new install gets every table at DaoMaster.SCHEMA_VERSION through
 * DaoMaster.OpenHelper.onCreate; an older database is brought up step by step with the migrations
 * in the taks package, keeping its rows.
 */
public class DbOpenHelper extends DaoMaster.OpenHelper {

    /**
     * One step of the schema history.
     */
    public interface Migration {
        /** The schema version this step brings the database to. */
        Integer getVersion();

        /**
         * Applies this step's changes in place; onUpgrade calls it at most once per upgrade, in
         * list order.
         */
        void runMigration(Database database);
    }

    public DbOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("DbOpenHelper", "Upgrading schema from version " + oldVersion + " to " + newVersion);
        // In version order.
        List<Migration> migrations = Arrays.asList(
                new MigrationV2(), new MigrationV4(), new MigrationV5(), new MigrationV6(),
                new MigrationV8(), new MigrationV9(), new MigrationV10(), new MigrationV11(),
                new MigrationV12(), new MigrationV13(), new MigrationV14(), new MigrationV15(),
                new MigrationV16(), new MigrationV17(), new MigrationV18(), new MigrationV20(),
                new MigrationV21(), new MigrationV22(), new MigrationV23(), new MigrationV24(),
                new MigrationV25());

        for (Migration migration : migrations) {
            // oldVersion is excluded and newVersion included: a step reporting 10 runs for an
            // upgrade from 9 to 25, but not for one from 10 to 25 or from 5 to 9.
            if (oldVersion < migration.getVersion() && migration.getVersion() <= newVersion) {
                migration.runMigration(db);
            }
        }

        // MigrationV2 creates EBANK_ZALMEREL with its current columns, so on an upgrade that runs
        // both V2 and V4 the first ALTER of V4 fails and its catch skips the EDISTRIBUTOR column.
        String statuSaldoInicial = EDistributorDao.Properties.StatuSaldoInicial.columnName;
        // SQLite rejects ADD COLUMN for a column that already exists, so this check keeps the
        // statement from failing on databases that already have it.
        if (!hasColumn(db, EDistributorDao.TABLENAME, statuSaldoInicial)) {
            db.execSQL("ALTER TABLE " + EDistributorDao.TABLENAME + " ADD COLUMN '" + statuSaldoInicial + "' INTEGER;");
        }

        // No migration creates these tables.
        ETransferDao.createTable(db, true);
        // IF NOT EXISTS makes both calls no-ops for tables already present, so their rows are
        // kept.
        EExpenseReportDao.createTable(db, true);
    }

    private boolean hasColumn(Database db, String table, String column) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                // String.equals is case-sensitive, so the argument must match the column name as
                // stored.
                if (column.equals(cursor.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } finally {
            // Runs on both return paths, so the cursor is closed whether or not the column is
            // found.
            cursor.close();
        }
    }
}
