/*
 * Lazily created singleton that opens the call-record greenDAO database and exposes one
 * RecordRepository bound to its session. getRecordRepository returns null until init has run and
 * again after close. Calling init again closes the previous database before opening a new one, so
 * the repository is replaced each time.
 */
package com.studio.callrecorder.data;

import android.content.Context;

import com.studio.callrecorder.data.db.DatabaseHelper;
import com.studio.callrecorder.data.db.RecordRepository;
import com.studio.callrecorder.data.models.DaoMaster;
import com.studio.callrecorder.data.models.DaoSession;

import org.greenrobot.greendao.database.Database;

public class DataManager {

    private static DataManager instance;
    private Context context;
    private Database database;
    private DaoSession daoSession;
    private RecordRepository recordRepository;

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public RecordRepository getRecordRepository() {
        return recordRepository;
    }

    public void init(Context context) {
        close();

        this.context = context;

        DatabaseHelper devHelper = new DatabaseHelper(this.context, "call-record-db");
        database = devHelper.getWritableDb();
        DaoMaster daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();

        recordRepository = new RecordRepository(this.context, daoSession);
    }

    public void close() {
        // The stored context marks the open state; close on a manager never initialized, or
        // already closed, does nothing.
        if (context != null) {
            context = null;
            if (daoSession != null) {
                // Clearing the identity scope drops cached entities before the session is
                // released.
                daoSession.clearIdentityScope();
                daoSession = null;
            }
            if (database != null) {
                database.close();
                database = null;
            }
            recordRepository = null;
        }
    }
}
