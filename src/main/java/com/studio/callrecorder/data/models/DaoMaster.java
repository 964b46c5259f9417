package com.studio.callrecorder.data.models;

import android.content.Context;
import android.util.Log;

public class DaoMaster extends org.greenrobot.a.b_2 {

    public static void createAllTables(org.greenrobot.a.a.a_2 db, boolean ifNotExists) {
        RecordDao.createTable(db, ifNotExists);
    }

    public DaoMaster(org.greenrobot.a.a.a_2 db) {
        // Schema version 1 here must match the version passed by DevOpenHelper.
        super(db, 1);
        a(RecordDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(a, org.greenrobot.a.b.d.Session, c);
    }

    public static abstract class DevOpenHelper extends org.greenrobot.a.a.b_2 {
        public DevOpenHelper(Context context, String name) {
            super(context, name, 1);
        }

        @Override
        public void a(org.greenrobot.a.a.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // Passing false makes the CREATE TABLE fail if RECORD already exists.
            createAllTables(db, false);
        }
    }
}
