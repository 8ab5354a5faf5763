/*
 * Schema step for version 23: adds the Incidence column, typed INTEGER, to the EORDER table.
 */
package com.zalmerel.distributor.persistence.migration.taks;

import android.database.sqlite.SQLiteException;

import com.zalmerel.distributor.persistence.entities.EOrderDao;
import com.zalmerel.distributor.persistence.migration.DbOpenHelper;

import org.greenrobot.greendao.database.Database;

public class MigrationV23 implements DbOpenHelper.Migration {
  @Override public Integer getVersion() {
    return 23;
  }

  @Override public void runMigration(Database database) {
    try {
      // An SQLiteException from this ALTER, as on a table that already has the column, is
      // swallowed without a log entry.
      database.execSQL("ALTER TABLE EORDER ADD COLUMN '"+ EOrderDao.Properties.Incidence.columnName +"' INTEGER;");
    } catch (SQLiteException ignored) {
    }
  }
}
