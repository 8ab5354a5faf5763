/*
 * Schema step for version 8: adds three columns to EORDER, with Lat and Lng declared STRING and
 * Sync declared INTEGER.
 */
package com.zalmerel.distributor.persistence.migration.taks;

import android.database.sqlite.SQLiteException;

import com.zalmerel.distributor.persistence.entities.EOrderDao;
import com.zalmerel.distributor.persistence.migration.DbOpenHelper;

import org.greenrobot.greendao.database.Database;

public class MigrationV8 implements DbOpenHelper.Migration {
  @Override public Integer getVersion() {
    return 8;
  }

  @Override public void runMigration(Database database) {
    try {
      // All three ALTERs share one catch, so a throw on Lat also skips Lng and Sync, and a throw
      // on Lng skips only Sync.
      database.execSQL("ALTER TABLE EORDER ADD COLUMN '"+ EOrderDao.Properties.Lat.columnName+"' STRING;" );
      database.execSQL("ALTER TABLE EORDER ADD COLUMN '"+ EOrderDao.Properties.Lng.columnName+"' STRING;" );
      database.execSQL("ALTER TABLE EORDER ADD COLUMN '"+ EOrderDao.Properties.Sync.columnName+"' INTEGER;" );
    } catch (SQLiteException ignored) {
    }
  }
}
