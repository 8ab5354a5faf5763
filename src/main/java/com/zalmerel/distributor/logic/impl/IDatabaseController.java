/*
 * Exposes an SQLiteDatabase, a DaoSession and a Context, plus a cacheClear operation.
 */
package com.zalmerel.distributor.logic.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalmerel.distributor.persistence.entities.DaoSession;

public interface IDatabaseController {

    SQLiteDatabase getDatabase();

    DaoSession getDaoSession();

    Context getContext();

    void cacheClear();

}
