package com.android.bc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import com.bc.greendao.DBChannelInfoDao;
import com.bc.greendao.DBDeviceInfo;
import com.bc.greendao.DBDeviceInfoDao;
import com.bc.greendao.DBFileInfo;
import com.bc.greendao.DBFileInfoDao;
import com.bc.greendao.DaoMaster;
import com.bc.greendao.DaoSession;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/** Database access for devices, channels and files */
public class DBManager {
    /**
     * Singleton holding the one greenDAO master and session. The session and database handles are
     * static, so all callers share them.
     */
    private static final String TAG = "DBManager";

    private static DBManager mInstance;

    // greendao database, use this object to operate the database
    private DaoMaster mDaoMaster;
    public static DaoSession mDaoSession;

    // SQLite data
    private BCDBHelper mDaoHelper;
    public static SQLiteDatabase mDb;

    private Context mContext;
    private String mDbName;

    /**
     * Double-checked creation, so concurrent first calls build only one instance.
     */
    public static DBManager getInstance() {
        if (mInstance == null) {
            synchronized (DBManager.class) {
                if (mInstance == null) {
                    mInstance = new DBManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must run before any DAO access, because the lazy getters reuse the context and name stored
     * here. Returns -1 for a null context and 0 otherwise. getWritableDatabase runs BCDBHelper's
     * create or upgrade step first.
     */
    public int initDataBase(Context context, String dbName) {
        if (context == null) {
            Log.e(TAG, "(DBManager) --- context is null");
            return -1;
        }

        mContext = context;
        mDbName = dbName;
        mDaoHelper = new BCDBHelper(mContext, mDbName, null);
        mDb = mDaoHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(mDb);
        mDaoSession = mDaoMaster.newSession();
        return 0;
    }

    public void releaseDataBase() {
        closeHelper();
        mDaoMaster = null;
        closeDaoSession();
    }

    /**
     * Close the data helper
     */
    public void closeHelper() {
        if (mDaoHelper != null) {
            mDaoHelper.close();
            mDaoHelper = null;
        }
    }

    /**
     * Close the DaoSession
     */
    public void closeDaoSession() {
        if (mDaoSession != null) {
            mDaoSession.clear();
            mDaoSession = null;
        }
    }

    /**
     * Get the DaoMaster of greendao
     */
    public DaoMaster getDaoMaster() {
        // Lazily reopens the database with the stored context and name. Those are null if
        // initDataBase never ran.
        if (mDaoMaster == null) {
            mDaoHelper = new BCDBHelper(mContext, mDbName, null);
            mDaoMaster = new DaoMaster(mDaoHelper.getWritableDatabase());
        }
        return mDaoMaster;
    }

    /**
     * Get DaoSession from greendao
     */
    public DaoSession getDaoSession() {
        if (mDaoSession == null) {
            mDaoSession = getDaoMaster().newSession();
        }
        return mDaoSession;
    }

    /********************************DBDeviceInfo Operation**********************************/

    /**
     * Get the object to operate on DBDeviceInfo type data
     */
    public DBDeviceInfoDao getDeviceDao() {
        return getDaoSession().getDBDeviceInfoDao();
    }

    /**
     * @param device
     * @return true for success
     * @Info Adding device (just add the device info into the database)
     */
    private boolean addDeviceInfo(DBDeviceInfo device) {
        if (device == null) {
            Utility.showErrorTag();
            return false;
        }

        DBDeviceInfoDao deviceDao = getDeviceDao();
        if (deviceDao == null) {
            Utility.showErrorTag();
            return false;
        }

        /* Auto-increment primary key,app control insert*/
        device.setId(null);
        long order = deviceDao.insert(device);
        if (order < 0) {
            Utility.showErrorTag();
            return false;
        }

        return true;
    }

    /**
     * @param devices devices struct array to be added
     * @return true: success
     * @Info add multiple devices, only set device information and not set device memory
     */
    public boolean addDevices(final List<DBDeviceInfo> devices) {
        if (devices == null) {
            Utility.showErrorTag();
            return false;
        }

        boolean ret = false;
        try {
            DaoSession daoSession = getDaoSession();
            daoSession.runInTx(() -> {
                for (DBDeviceInfo dbDeviceInfo : devices) {
                    if (!addDeviceInfo(dbDeviceInfo)) {
                        Log.d(TAG, "(run) --- add device failed");
                        break;
                    }
                }
            });
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * @param order Id in the database
     * @return true for removed
     * @info remove single device and the same operation will remove
     * channels linked to the device
     */
    public boolean deleteDeviceById(long order) {
        DBDeviceInfoDao deviceDao = getDeviceDao();
        if (deviceDao == null) {
            Log.e(TAG, "(deviceAdd) --- deviceDao is null");
            return false;
        }

        // Linked channels are removed before the device. If that fails, the device row is left in
        // place.
        if (!deleteDeviceLinkedChannels((int) order)) {
            return false;
        }
        deviceDao.deleteByKey(order);

        return true;
    }

    /**
     * @param meDbDeviceInfo to remove the device
     * @return true: removed
     * @info remove single device and its linked channels from the database
     */
    public boolean deleteDeviceByDevice(DBDeviceInfo meDbDeviceInfo) {
        return deleteDeviceById(meDbDeviceInfo.getId());
    }

    /**
     * @param dbDeviceID Device ID in database
     * @return Device attribute information linked to ID
     * @note Use primary key to get the data base
     */
    public DBDeviceInfo getDeviceInfoById(long dbDeviceID) {
        DBDeviceInfoDao deviceDao = getDeviceDao();
        if (deviceDao == null) {
            Log.e(TAG, "(deviceAdd) --- deviceDao is null");
            return null;
        }

        QueryBuilder qb = deviceDao.queryBuilder();
        qb.where(DBDeviceInfoDao.Properties.Id.eq(dbDeviceID));
        // Returns null when no device has this id.
        DBDeviceInfo dbDeviceInfo = (DBDeviceInfo) qb.unique();
        return dbDeviceInfo;
    }

    /**
     * @return The list of all devices
     */
    public List<DBDeviceInfo> getAllDeviceInfos() {
        List<DBDeviceInfo> dbDeviceInfos = getDaoSession().loadAll(DBDeviceInfo.class);
        return dbDeviceInfos;
    }

    /**
     * @param deviceInfo to bee updated
     * @return true: success
     * @info Update device information, the device must exist in the app
     */
    private Boolean updateDeviceInfo(DBDeviceInfo deviceInfo) {
        boolean ret = false;
        // Updates only devices the app already holds with the same UID. The update matches by
        // primary key, so the object must still carry its database id.
        if (deviceInfo != null && GlobalAppManager.getInstance().isDeviceExistByUID(deviceInfo.getDeviceUid())) {
            DBDeviceInfoDao deviceDao = getDeviceDao();
            if (deviceDao == null) {
                Log.e(TAG, "(deviceAdd) --- deviceDao is null");
                return ret;
            }

            deviceDao.update(deviceInfo);
            return true;
        }
        Log.e(TAG, "(updateDevice) --- device is null or does ont exists");
        return ret;
    }

    /********************************DBChannelInfo Operation**********************************/

    /**
     * Get the object to operate on data of DBChannelInfo type
     */
    public DBChannelInfoDao getChannelDao() {
        return getDaoSession().getDBChannelInfoDao();
    }

    /**
     * @param dbChannelInfo channel attribute to be added
     * @return channel database id
     * @info Adds a single channel
     */
    public long addChannel(DBChannelInfo dbChannelInfo) {
        // Returns the new row id, or -1 for a null channel or a missing DAO.
        long order = -1;
        if (dbChannelInfo == null) {
            Utility.showErrorTag();
            return order;
        }

        DBChannelInfoDao channelInfoDao = getChannelDao();
        if (channelInfoDao == null) {
            Utility.showErrorTag();
            return order;
        }

        dbChannelInfo.setId(null);
        order = channelInfoDao.insert(dbChannelInfo);
        return order;
    }

    /**
     * Unlike addDevices, a failed insert is only logged and the loop goes on. This returns true
     * for a non-null list unless the transaction throws.
     */
    public boolean addChannelInfos(List<DBChannelInfo> dbChannelInfos) {
        if (dbChannelInfos == null) {
            Utility.showErrorTag();
            return false;
        }

        try {
            DaoSession deviceDaoSession = getDaoSession();
            deviceDaoSession.runInTx(() -> {
                for (DBChannelInfo dbChannelInfo : dbChannelInfos) {
                    if (0 >= addChannel(dbChannelInfo)) {
                        Log.d(TAG, "(addMultChannels) --- add failed");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * @param dbChannelInfos
     * @return true: success
     * @info Deletes the given channels in one transaction
     */
    public boolean deleteChannelInfos(final List<DBChannelInfo> dbChannelInfos) {
        if (dbChannelInfos == null) {
            Log.e(TAG, "(addMultDevice) --- devices is null");
            return false;
        }
        // An empty list succeeds without opening a transaction.
        if (dbChannelInfos.size() == 0) {
            return true;
        }

        final DBChannelInfoDao dbChannelInfoDao = getChannelDao();
        if (dbChannelInfoDao == null) {
            return false;
        }

        final DaoSession daoSession = getDaoSession();
        // Exceptions from the deletes are not caught here and reach the caller.
        daoSession.runInTx(() -> {
            for (DBChannelInfo channel : dbChannelInfos) {
                dbChannelInfoDao.delete(channel);
            }
        });
        return true;
    }

    /**
     * @param dbDeviceID device id in database
     * @return channels linked to the device
     */
    public List<DBChannelInfo> getDeviceLinkedChannels(int dbDeviceID) {
        DBChannelInfoDao channelInfoDao = getChannelDao();
        if (channelInfoDao == null) {
            Log.e(TAG, "(getDeviceLinkedChannels) --- channelDao is null");
            return null;
        }

        QueryBuilder qb = channelInfoDao.queryBuilder();
        qb.where(DBChannelInfoDao.Properties.DeviceID.eq(dbDeviceID));
        return qb.list();
    }

    public boolean deleteDeviceLinkedChannels(int dbDeviceID) {
        DBChannelInfoDao channelInfoDao = getChannelDao();
        if (channelInfoDao == null) {
            Log.e(TAG, "(deleteDeviceLinkedChannels) --- channelDao is null");
            return false;
        }

        QueryBuilder qb = channelInfoDao.queryBuilder();
        qb.where(DBChannelInfoDao.Properties.DeviceID.eq(dbDeviceID));
        List<DBChannelInfo> dbChannelInfos = qb.list();
        if (dbChannelInfos == null) {
            Log.e(TAG, "(deleteDeviceLinkedChannels) --- channelInfosis null");
            return false;
        }
        // No linked channels counts as success, so deleting the device still goes ahead.
        if (dbChannelInfos.size() == 0) {
            return true;
        }

        return deleteChannelInfos(dbChannelInfos);
    }

    /**
     * @param dbDeviceID device id in database
     * @param channelID
     * @return channel data in database
     * @info One channel corresponds to one channel of a device
     */
    public DBChannelInfo getChannelInfo(long dbDeviceID, int channelID) {
        DBChannelInfoDao channelDao = getChannelDao();
        if (channelDao == null) {
            Log.e(TAG, "(deviceAdd) --- channelDao is null");
            return null;
        }

        QueryBuilder qb = channelDao.queryBuilder();
        // A channel is identified by its device id together with its channel index.
        qb.where(DBChannelInfoDao.Properties.DeviceID.eq(dbDeviceID), DBChannelInfoDao.Properties.ChannelIndex.eq(channelID));
        DBChannelInfo dbChannelInfo = (DBChannelInfo) qb.unique();
        return dbChannelInfo;
    }

    public boolean updateChannelInfo(DBChannelInfo channel) {
        // Refused unless the owning device is currently under the app's control. The device is
        // looked up by the int value of the channel's DeviceID.
        if (channel == null || !GlobalAppManager.getInstance().isDeviceUnderControl(DeviceManager.getInstance().getDeviceByDeviceID(channel.getDeviceID().intValue()))) {
            Utility.showErrorTag();
            return false;
        }

        DBChannelInfoDao channelDao = getChannelDao();
        if (channelDao != null) {
            channelDao.update(channel);
            return true;
        } else {
            Utility.showErrorTag();
            return false;
        }
    }

    /**
     * Stops at the first channel that fails. Returns true unless an exception escapes, even after
     * stopping early.
     */
    public boolean updateChannelInfos(List<DBChannelInfo> channels) {
        if (channels == null) {
            Utility.showErrorTag();
            return false;
        }

        boolean ret = false;
        try {
            DaoSession daoSession = getDaoSession();
            daoSession.runInTx(() -> {
                for (DBChannelInfo channel : channels) {
                    if (!updateChannelInfo(channel)) {
                        Log.d(TAG, "(updateChannelInfo) --- update channel failed");
                        break;
                    }
                }
            });
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * @param device
     * @return true: success
     * @info add single device and not set memory information
     */
    public boolean addDevice(DBDeviceInfo device) {
        if (device == null) {
            Log.e(TAG, "(addDevice) --- dbDeviceInfo is null");
            return false;
        }
        return addDeviceInfo(device);
    }

    /**
     * @param devId Device primary key DBDeviceID
     * @return true: success
     * @info Remove a single device and channels linked to the device
     */
    public boolean deleteDevice(int devId) {
        return deleteDeviceById(devId);
    }

    /**
     * @param device Device Info to be updated in database
     * @return true : success
     * @info Update device data in database
     */
    public boolean updateDevice(DBDeviceInfo device) {
        if (device == null) {
            Log.e(TAG, "(upDateDevice) --- dbDeviceInfo is null");
            return false;
        }
        if (!updateDeviceInfo(device)) {
            Log.e(TAG, "(updateDevice) --- device failed");
            return false;
        }

        return true;
    }

    /**
     * @param objectVideoFile Store a video file  cache files' path
     * @return true : success
     * @info insert file info into database
     */
    public boolean insertFileInfo(DBFileInfo objectVideoFile) {
        if (objectVideoFile == null) {
            Log.e(TAG, "(addVideoFileInfo) --- dbFileInfo is null");
            return false;
        }

        DBFileInfoDao fileInfoDao = getVideoFileInfoDao();
        if (fileInfoDao == null) {
            Log.e(TAG, "(addVideoFileInfo) --- FileInfoDao is null");
            return false;
        }

        // The id is cleared so the database assigns the key. Any exception from the insert is
        // reported as false.
        objectVideoFile.setId(null);
        try {
            long order = fileInfoDao.insertOrReplace(objectVideoFile);
            if (order < 0) {
                Log.e(TAG, "(addVideoFileInfo) --- insert failed");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private DBFileInfoDao getVideoFileInfoDao() {
        DBFileInfoDao dbFileInfoDao = getDaoSession().getDBFileInfoDao();
        return dbFileInfoDao;
    }

    /**
     * @param filePath
     * @return DBFileInfo for success
     * @info get file info by file filePath
     */
    public DBFileInfo getVideoFileInfoByFileId(String filePath) {
        DBFileInfoDao fileInfoDao = getVideoFileInfoDao();
        if (fileInfoDao == null) {
            Utility.showErrorTag();
            return null;
        }

        QueryBuilder qb = fileInfoDao.queryBuilder();
        qb.where(DBFileInfoDao.Properties.FilePath.eq(filePath));

        DBFileInfo dbFileInfo = (DBFileInfo) qb.unique();
        return dbFileInfo;
    }

    /**
     * @param fileInfo Info to be updated in the database
     * @info update data base from cache info data
     */
    private void updateFileInfo(DBFileInfo fileInfo) {
        if (fileInfo == null) {
            Utility.showErrorTag();
            return;
        }

        DBFileInfoDao fileInfoDao = getVideoFileInfoDao();
        if (fileInfoDao == null) {
            Utility.showErrorTag();
            return;
        }
        fileInfo.setId(null);
        fileInfoDao.update(fileInfo);
    }

    /**
     * Inserts on a new thread so the caller does not wait. A null type or path is ignored, and the
     * result is never reported back.
     */
    public void addFileInfoByTypeAndPath(final String fileType, final String filePath) {
        if (fileType != null && filePath != null) {
            new Thread(() -> {
                DBFileInfo objectVideoFile = new DBFileInfo(null, filePath, fileType);
                DBManager.getInstance().insertFileInfo(objectVideoFile);
                Log.d(TAG, "run: addVideoFileInfo");
            }).start();
        }
    }
}
