/*
 * Sets up the greenDAO schema holding the single RECORD table: it registers RecordDao, creates the
 * table, and hands out DaoSession objects that share its database and DAO configuration.
 */
package com.studio.callrecorder.data.models;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    public static void createAllTables(Database db, boolean ifNotExists) {
        RecordDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        // Schema version 1 here must agree with the version DevOpenHelper passes when opening the
        // database.
        super(db, 1);
        registerDaoClass(RecordDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Abstract, so it can only be used through a subclass.
     */
    public static abstract class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // Runs when the database file is first created, so the table is created without IF NOT
            // EXISTS.
            createAllTables(db, false);
        }
    }
}
