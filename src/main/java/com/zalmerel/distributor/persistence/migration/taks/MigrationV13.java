package com.zalmerel.distributor.persistence.migration.taks;

import android.database.sqlite.SQLiteException;

import com.zalmerel.distributor.persistence.entities.EAnnotationOrderDao;
import com.zalmerel.distributor.persistence.entities.EAnnotationRemittanceDao;
import com.zalmerel.distributor.persistence.migration.DbOpenHelper;

import org.greenrobot.greendao.database.Database;

public class MigrationV13 implements DbOpenHelper.Migration {
  /**
   * Schema version this migration brings the database to.
   */
  @Override public Integer getVersion() {
    return 13;
  }

  @Override public void runMigration(Database database) {
    try {
      // Both annotation tables get the UserId column. Each statement runs on its own, so a failure
      // on one does not skip the other.
      database.execSQL("ALTER TABLE EANNOTATION_ORDER ADD COLUMN '"+ EAnnotationOrderDao.Properties.UserId.columnName +"' INTEGER;");
    } catch (SQLiteException ignored) {
    }
    try {
      database.execSQL("ALTER TABLE EANNOTATION_REMITTANCE ADD COLUMN '"+ EAnnotationRemittanceDao.Properties.UserId.columnName +"' INTEGER;");
    } catch (SQLiteException ignored) {
    }
  }
}
