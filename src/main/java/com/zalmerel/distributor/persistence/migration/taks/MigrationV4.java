/*
 * Schema step for version 4: adds one column to each of three tables, with PaymentFinal as DOUBLE
 * on EBANK_ZALMEREL, StatuSaldoInicial as INTEGER on EDISTRIBUTOR and Sync as INTEGER on EBANK.
 */
package com.zalmerel.distributor.persistence.migration.taks;

import android.database.sqlite.SQLiteException;

import com.zalmerel.distributor.persistence.entities.EBankDao;
import com.zalmerel.distributor.persistence.entities.EBankZalmerelDao;
import com.zalmerel.distributor.persistence.entities.EDistributorDao;
import com.zalmerel.distributor.persistence.migration.DbOpenHelper;

import org.greenrobot.greendao.database.Database;

public class MigrationV4 implements DbOpenHelper.Migration {
  @Override public Integer getVersion() {
    return 4;
  }

  @Override public void runMigration(Database database) {
    try {
      // These run in order under a single catch, so if this first ALTER throws, for example
      // because the column is already there, the EDISTRIBUTOR and EBANK columns are not added
      // either.
      database.execSQL("ALTER TABLE EBANK_ZALMEREL ADD COLUMN '"+ EBankZalmerelDao.Properties.PaymentFinal.columnName +"' DOUBLE;" );
      database.execSQL("ALTER TABLE EDISTRIBUTOR ADD COLUMN '"+ EDistributorDao.Properties.StatuSaldoInicial.columnName +"' INTEGER;" );
      database.execSQL("ALTER TABLE EBANK ADD COLUMN '"+ EBankDao.Properties.Sync.columnName +"' INTEGER;" );

    } catch (SQLiteException ignored) {
    }
  }
}
