package com.zalmerel.distributor.persistence.migration.taks;

import android.database.sqlite.SQLiteException;

import com.zalmerel.distributor.persistence.entities.EBankZalmerelDao;
import com.zalmerel.distributor.persistence.entities.EServiceOrderDao;
import com.zalmerel.distributor.persistence.migration.DbOpenHelper;

import org.greenrobot.greendao.database.Database;

public class MigrationV6 implements DbOpenHelper.Migration {
  /**
   * Schema version this migration brings the database to.
   */
  @Override public Integer getVersion() {
    return 6;
  }

  @Override public void runMigration(Database database) {
    try {
      // The table is created before the column is added. If creation throws, the catch also skips
      // the ALTER on EBANK_ZALMEREL.
      EServiceOrderDao.createTable(database, true);
      database.execSQL("ALTER TABLE EBANK_ZALMEREL ADD COLUMN '"+ EBankZalmerelDao.Properties.FldPaymentNumber.columnName+"' TEXT;" );
    } catch (SQLiteException ignored) {
    }
  }
}
