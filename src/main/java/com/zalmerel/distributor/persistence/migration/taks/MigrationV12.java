package com.zalmerel.distributor.persistence.migration.taks;

import android.database.sqlite.SQLiteException;

import com.zalmerel.distributor.persistence.entities.EAnnotationOrderDao;
import com.zalmerel.distributor.persistence.entities.EAnnotationRemittanceDao;
import com.zalmerel.distributor.persistence.migration.DbOpenHelper;

import org.greenrobot.greendao.database.Database;

public class MigrationV12 implements DbOpenHelper.Migration {
  /**
   * Schema version this migration brings the database to.
   */
  @Override public Integer getVersion() {
    return 12;
  }

  @Override public void runMigration(Database database) {
    try {
      // Both annotation tables get the Sync column. Each statement runs on its own, so a failure on
      // the first does not skip the second.
      database.execSQL("ALTER TABLE EANNOTATION_ORDER ADD COLUMN '"+ EAnnotationOrderDao.Properties.Sync.columnName +"' INTEGER;");
    } catch (SQLiteException ignored) {
    }
    try {
      database.execSQL("ALTER TABLE EANNOTATION_REMITTANCE ADD COLUMN '"+ EAnnotationRemittanceDao.Properties.Sync.columnName +"' INTEGER;");
    } catch (SQLiteException ignored) {
    }
  }
}
