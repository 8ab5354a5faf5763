/*
 * Schema step for version 5: creates the table behind ERemittancesUserDao.
 */
package com.zalmerel.distributor.persistence.migration.taks;

import android.database.sqlite.SQLiteException;

import com.zalmerel.distributor.persistence.entities.ERemittancesUserDao;
import com.zalmerel.distributor.persistence.migration.DbOpenHelper;

import org.greenrobot.greendao.database.Database;

public class MigrationV5 implements DbOpenHelper.Migration {
  @Override public Integer getVersion() {
    return 5;
  }

  @Override public void runMigration(Database database) {
    try {
      // With true, greenDAO uses CREATE TABLE IF NOT EXISTS, so running on a database that has the
      // table already changes nothing.
      ERemittancesUserDao.createTable(database, true);
    } catch (SQLiteException ignored) {
    }
  }
}
