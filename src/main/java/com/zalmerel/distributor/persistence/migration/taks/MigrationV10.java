package com.zalmerel.distributor.persistence.migration.taks;

import android.database.sqlite.SQLiteException;

import com.zalmerel.distributor.persistence.entities.EOrderDao;
import com.zalmerel.distributor.persistence.migration.DbOpenHelper;

import org.greenrobot.greendao.database.Database;

public class MigrationV10 implements DbOpenHelper.Migration {
  /**
   * Schema version this migration brings the database to.
   */
  @Override public Integer getVersion() {
    return 10;
  }

  @Override public void runMigration(Database database) {
    try {
      // Each ALTER adds one column and runs on its own, so if the first one throws, the second
      // still runs.
      database.execSQL("ALTER TABLE EORDER ADD COLUMN '"+ EOrderDao.Properties.Name.columnName +"' TEXT;");
    } catch (SQLiteException ignored) {
    }
    try {
      database.execSQL("ALTER TABLE EORDER ADD COLUMN '"+ EOrderDao.Properties.Ci.columnName +"' TEXT;");
    } catch (SQLiteException ignored) {
    }
  }
}
