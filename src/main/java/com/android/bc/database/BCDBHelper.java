/*
 * Opens the app's greenDAO database and, on a schema upgrade, hands the device and channel tables
 * to DBMigrationHelper, passing whether the old database already came from version 30 or later. It
 * also checks whether a named table exists by counting matching rows in sqlite_master.
 */
package com.android.bc.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bc.greendao.DBChannelInfoDao;
import com.bc.greendao.DBDeviceInfoDao;
import com.bc.greendao.DaoMaster;

public class BCDBHelper extends DaoMaster.OpenHelper {

    private static final String TAG = "BCDBHelper";

    //green dao v30 begin
    public static final int GREEN_DAO_VERSION_BEGIN = 30;

    public BCDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, oldVersion 29 gives false and oldVersion 30 gives true.
        boolean isFromGreenDaoVersion = oldVersion >= GREEN_DAO_VERSION_BEGIN;
        DBMigrationHelper.getInstance().update(db, isFromGreenDaoVersion, DBDeviceInfoDao.class, DBChannelInfoDao.class);
    }

    public void getOldTableData() {
    }

    public void updateNewTable() {
    }

    public void updateOldTable() {
    }

    /**
     * Returns false for a null argument, a failed query or a zero count; the name is trimmed
     * before binding.
     */
    public boolean tableIsExist(SQLiteDatabase db, String tableName) {
        if (db == null || tableName == null) {
            Log.e(TAG, "(tableIsExist) --- db is null");
            return false;
        }

        boolean ret = false;
        Cursor cursor = null;

        try {
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            // count(*) yields one row, so this reads the single count value.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            // Runs even after the catch returns false, so the cursor is closed on every path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return ret;
    }
}
