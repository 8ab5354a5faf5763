/*
 * Schema step for version 22: adds four columns to EORDER in order, with Phone, PartialOrders and
 * Courrier as TEXT and PaymentType as INTEGER.
 */
package com.zalmerel.distributor.persistence.migration.taks;

import android.database.sqlite.SQLiteException;

import com.zalmerel.distributor.persistence.entities.EOrderDao;
import com.zalmerel.distributor.persistence.migration.DbOpenHelper;

import org.greenrobot.greendao.database.Database;

public class MigrationV22 implements DbOpenHelper.Migration {
  @Override public Integer getVersion() {
    return 22;
  }

  @Override public void runMigration(Database database) {
    try {
      // The four ALTERs run in sequence under one catch; if, say, the second throws, PartialOrders
      // is not added and PaymentType and Courrier are skipped, while Phone, added first, stays.
      database.execSQL("ALTER TABLE EORDER ADD COLUMN '"+ EOrderDao.Properties.Phone.columnName +"' TEXT;");
      database.execSQL("ALTER TABLE EORDER ADD COLUMN '"+ EOrderDao.Properties.PartialOrders.columnName +"' TEXT;");
      database.execSQL("ALTER TABLE EORDER ADD COLUMN '"+ EOrderDao.Properties.PaymentType.columnName +"' INTEGER;");
      database.execSQL("ALTER TABLE EORDER ADD COLUMN '"+ EOrderDao.Properties.Courrier.columnName +"' TEXT;");
    } catch (SQLiteException ignored) {
    }
  }
}
