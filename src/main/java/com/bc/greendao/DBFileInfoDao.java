/*
 * Maps DBFileInfo objects to rows of a three-column SQLite table and back, under greenDAO's
 * AbstractDao, which calls these hooks from its insert, update, load and query methods. Writing
 * goes through bindValues, reading goes through readKey and readEntity, and a new row's id returns
 * to the object through updateKeyAfterInsert. Properties, the CREATE statement, the bind indices
 * and the cursor offsets all rely on the same column positions, so they must change together.
 */
package com.bc.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DBFILE_INFO".
*/
public class DBFileInfoDao extends AbstractDao<DBFileInfo, Long> {

    public static final String TABLENAME = "DBFILE_INFO";

    /**
     * Properties of entity DBFileInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position: its bind index is this number plus one, and
         * its cursor column is this number plus the read offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FilePath = new Property(1, String.class, "filePath", false, "FILE_PATH");
        public final static Property DeviceType = new Property(2, String.class, "deviceType", false, "DEVICE_TYPE");
    }


    public DBFileInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DBFileInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FILE_PATH is UNIQUE, so a plain insert of a path that is already stored fails with a
        // constraint error. Rows whose path is null do not clash with one another.
        db.execSQL("CREATE TABLE " + constraint + "\"DBFILE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILE_PATH\" TEXT UNIQUE ," + // 1: filePath
                "\"DEVICE_TYPE\" TEXT );"); // 2: deviceType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBFILE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBFileInfo entity) {
        // The statement is reused from one entity to the next. Clearing sets every slot to NULL,
        // so a null field below stays NULL instead of keeping the previous entity's value, and a
        // null id lets SQLite assign the next key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(2, filePath);
        }
 
        String deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(3, deviceType);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBFileInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(2, filePath);
        }
 
        String deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(3, deviceType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's first column sits in the cursor: offset 0 reads _id
        // from column 0, while offset 3 reads it from column 3 and the other two fields from
        // columns 4 and 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DBFileInfo readEntity(Cursor cursor, int offset) {
        DBFileInfo entity = new DBFileInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // filePath
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // deviceType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DBFileInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFilePath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DBFileInfo entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, the row id SQLite returns from the insert is the
        // new _id, so the inserted object gets its key here.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DBFileInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBFileInfo entity) {
        // An entity whose id is still null counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
