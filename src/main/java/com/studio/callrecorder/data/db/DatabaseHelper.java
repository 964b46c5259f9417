/*
 * Opens the named database through greenDAO's DevOpenHelper and adds stepwise schema migrations on
 * upgrade, run after the inherited upgrade.
 */
package com.studio.callrecorder.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.studio.callrecorder.data.models.DaoMaster;

public class DatabaseHelper extends DaoMaster.DevOpenHelper {

    public DatabaseHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // Steps run in version order; upgrading from 1 to 3 calls applyMigration with 2 then 3,
        // and version 3 has no case, so it does nothing.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            applyMigration(db, i);
        }
    }

    private void applyMigration(SQLiteDatabase db, int version) {
        switch (version) {
            case 2:
                db.execSQL("ALTER TABLE 'DATA_DAY' ADD COLUMN 'UV_INDEX' FLOAT DEFAULT '0f';");
                break;

            default:
                break;
        }
    }
}
