package com.android.bc.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds the tables of the given DAOs after a schema change and keeps the stored rows: each old
 * table is copied aside, the tables are created again in their new form, and every column that
 * both forms share is copied back. Columns new in this version take their defaults from the
 * entities' getters on the next write.
 */
public class DBMigrationHelper {
    private static final String TAG = "DBMigrationHelper";

    private static final String TEMP_SUFFIX = "_MIGRATION_TEMP";
    // Tables written before greenDAO kept their key in a column named "id"; greenDAO names it "_id".
    private static final String OLD_KEY_COLUMN = "id";
    private static final String KEY_COLUMN = "_id";

    private static DBMigrationHelper sInstance;

    public static DBMigrationHelper getInstance() {
        if (sInstance == null) {
            synchronized (DBMigrationHelper.class) {
                if (sInstance == null) {
                    sInstance = new DBMigrationHelper();
                }
            }
        }
        return sInstance;
    }

    private DBMigrationHelper() {
    }

    @SafeVarargs
    public final void update(SQLiteDatabase db, boolean isFromGreenDaoVersion,
                             Class<? extends AbstractDao<?, ?>>... daoClasses) {
        if (db == null || daoClasses == null || daoClasses.length == 0) {
            Log.e(TAG, "(update) --- nothing to migrate");
            return;
        }
        Database database = new StandardDatabase(db);
        List<String> tables = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            tables.add(new DaoConfig(database, daoClass).tablename);
        }

        db.beginTransaction();
        try {
            List<String> savedTables = new ArrayList<>();
            for (String table : tables) {
                if (saveTable(db, table)) {
                    savedTables.add(table);
                }
            }

            for (int i = 0; i < daoClasses.length; i++) {
                db.execSQL("DROP TABLE IF EXISTS \"" + tables.get(i) + "\"");
                createTable(database, daoClasses[i]);
            }

            for (String table : savedTables) {
                restoreTable(db, table, isFromGreenDaoVersion);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private boolean saveTable(SQLiteDatabase db, String table) {
        if (!isTableExist(db, table)) {
            return false;
        }
        String tempTable = table + TEMP_SUFFIX;
        db.execSQL("DROP TABLE IF EXISTS \"" + tempTable + "\"");
        db.execSQL("CREATE TEMPORARY TABLE \"" + tempTable + "\" AS SELECT * FROM \"" + table + "\"");
        return true;
    }

    private void restoreTable(SQLiteDatabase db, String table, boolean isFromGreenDaoVersion) {
        String tempTable = table + TEMP_SUFFIX;
        List<String> newColumns = getColumns(db, table);
        List<String> oldColumns = getColumns(db, tempTable);

        List<String> targets = new ArrayList<>();
        List<String> sources = new ArrayList<>();
        for (String column : newColumns) {
            String source = findColumn(oldColumns, column);
            if (source == null && !isFromGreenDaoVersion && KEY_COLUMN.equals(column)) {
                source = findColumn(oldColumns, OLD_KEY_COLUMN);
            }
            if (source != null) {
                targets.add("\"" + column + "\"");
                sources.add("\"" + source + "\"");
            }
        }

        if (!targets.isEmpty()) {
            db.execSQL("INSERT INTO \"" + table + "\" (" + TextUtils.join(",", targets) + ") SELECT "
                    + TextUtils.join(",", sources) + " FROM \"" + tempTable + "\"");
        } else {
            Log.e(TAG, "(restoreTable) --- no common column in " + table);
        }
        db.execSQL("DROP TABLE IF EXISTS \"" + tempTable + "\"");
    }

    private static String findColumn(List<String> columns, String name) {
        for (String column : columns) {
            if (column.equalsIgnoreCase(name)) {
                return column;
            }
        }
        return null;
    }

    private static void createTable(Database database, Class<? extends AbstractDao<?, ?>> daoClass) {
        try {
            Method method = daoClass.getDeclaredMethod("createTable", Database.class, boolean.class);
            method.invoke(null, database, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create table of " + daoClass.getSimpleName(), e);
        }
    }

    private static List<String> getColumns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columns;
    }

    private static boolean isTableExist(SQLiteDatabase db, String table) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table});
            return cursor.moveToNext() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
