/*
 * Schema step for version 25: repeats the version 24 rebuild, dropping the EORDER table and
 * recreating it from the DAO, which discards its rows.
 */
package com.zalmerel.distributor.persistence.migration.taks;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.zalmerel.distributor.persistence.entities.EOrderDao;
import com.zalmerel.distributor.persistence.migration.DbOpenHelper;

import org.greenrobot.greendao.database.Database;

public class MigrationV25 implements DbOpenHelper.Migration {
  @Override public Integer getVersion() {
    return 25;
  }

  @Override public void runMigration(Database database) {
    try {
      // Dropping first is what lets the create apply the DAO's current columns, since the create
      // skips a table that exists.
      EOrderDao.dropTable(database, true);
      EOrderDao.createTable(database, true);
    } catch (SQLiteException e) {
      // An SQLiteException is logged with the tag Migration25, and the step still returns
      // normally.
      Log.e("Migration25", e.toString());
    }
  }
}
