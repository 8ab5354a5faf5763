/*
 * Schema step for version 17: adds two columns to EORDER, a TEXT Note and an INTEGER Observed,
 * inside one try block.
 */
package com.zalmerel.distributor.persistence.migration.taks;

import android.database.sqlite.SQLiteException;

import com.zalmerel.distributor.persistence.entities.EOrderDao;
import com.zalmerel.distributor.persistence.migration.DbOpenHelper;

import org.greenrobot.greendao.database.Database;

public class MigrationV17 implements DbOpenHelper.Migration {
  @Override public Integer getVersion() {
    return 17;
  }

  @Override public void runMigration(Database database) {
    try {
      // Both statements share one catch, so if this first ALTER throws, the Observed column below
      // is not added in this step.
      database.execSQL("ALTER TABLE EORDER ADD COLUMN '"+ EOrderDao.Properties.Note.columnName +"' TEXT;");
      database.execSQL("ALTER TABLE EORDER ADD COLUMN '"+ EOrderDao.Properties.Observed.columnName +"' INTEGER;");
    } catch (SQLiteException ignored) {
    }
  }
}
