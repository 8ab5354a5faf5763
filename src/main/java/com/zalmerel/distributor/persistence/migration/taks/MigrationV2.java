/*
 * Schema step for version 2: creates the tables for the EBankDao and EBankZalmerelDao entities
 * through their generated DAOs, not with raw SQL.
 */
package com.zalmerel.distributor.persistence.migration.taks;

import android.database.sqlite.SQLiteException;

import com.zalmerel.distributor.persistence.entities.EBankDao;
import com.zalmerel.distributor.persistence.entities.EBankZalmerelDao;
import com.zalmerel.distributor.persistence.migration.DbOpenHelper;

import org.greenrobot.greendao.database.Database;

public class MigrationV2 implements DbOpenHelper.Migration {
  @Override public Integer getVersion() {
    return 2;
  }

  @Override public void runMigration(Database database) {
    try {
      // The true flag makes greenDAO issue CREATE TABLE IF NOT EXISTS, so a table that already
      // exists is left as it is; if the first call throws, the second is skipped.
      EBankDao.createTable(database, true);
      EBankZalmerelDao.createTable(database, true);
    } catch (SQLiteException ignored) {
    }
  }
}
