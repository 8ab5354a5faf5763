/*
 * Schema step for version 20: adds ConfirmedLat and ConfirmedLng to EORDER, both stored as TEXT,
 * in one try block.
 */
package com.zalmerel.distributor.persistence.migration.taks;

import android.database.sqlite.SQLiteException;

import com.zalmerel.distributor.persistence.entities.EOrderDao;
import com.zalmerel.distributor.persistence.migration.DbOpenHelper;

import org.greenrobot.greendao.database.Database;

public class MigrationV20 implements DbOpenHelper.Migration {
  @Override public Integer getVersion() {
    return 20;
  }

  @Override public void runMigration(Database database) {
    try {
      // The two ALTERs share one catch, so a failure here, such as an existing ConfirmedLat
      // column, also leaves ConfirmedLng unadded.
      database.execSQL("ALTER TABLE EORDER ADD COLUMN '"+ EOrderDao.Properties.ConfirmedLat.columnName +"' TEXT;");
      database.execSQL("ALTER TABLE EORDER ADD COLUMN '"+ EOrderDao.Properties.ConfirmedLng.columnName +"' TEXT;");
    } catch (SQLiteException ignored) {
    }
  }
}
