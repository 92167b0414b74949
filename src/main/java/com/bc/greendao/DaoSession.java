/*
 * Holds one instance of each of the three DAOs for a single session, built from the configs a
 * DaoMaster registered. Each config is cloned and given its own identity scope, so entities cached
 * in one session are not shared with other sessions from the same master. Entity classes are
 * registered with their DAOs so that the base session's generic entity methods can find the right
 * DAO.
 */
package com.bc.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dBChannelInfoDaoConfig;
    private final DaoConfig dBDeviceInfoDaoConfig;
    private final DaoConfig dBFileInfoDaoConfig;

    private final DBChannelInfoDao dBChannelInfoDao;
    private final DBDeviceInfoDao dBDeviceInfoDao;
    private final DBFileInfoDao dBFileInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone comes before initIdentityScope so that the scope is set on this session's own
        // copy and not on the master's shared config.
        dBChannelInfoDaoConfig = daoConfigMap.get(DBChannelInfoDao.class).clone();
        dBChannelInfoDaoConfig.initIdentityScope(type);

        dBDeviceInfoDaoConfig = daoConfigMap.get(DBDeviceInfoDao.class).clone();
        dBDeviceInfoDaoConfig.initIdentityScope(type);

        dBFileInfoDaoConfig = daoConfigMap.get(DBFileInfoDao.class).clone();
        dBFileInfoDaoConfig.initIdentityScope(type);

        // The DAOs must be built after the configs above, because each one takes its scoped
        // config.
        dBChannelInfoDao = new DBChannelInfoDao(dBChannelInfoDaoConfig, this);
        dBDeviceInfoDao = new DBDeviceInfoDao(dBDeviceInfoDaoConfig, this);
        dBFileInfoDao = new DBFileInfoDao(dBFileInfoDaoConfig, this);

        registerDao(DBChannelInfo.class, dBChannelInfoDao);
        registerDao(DBDeviceInfo.class, dBDeviceInfoDao);
        registerDao(DBFileInfo.class, dBFileInfoDao);
    }
    
    /**
     * Empties each DAO's identity scope, so the next load of a key reads the row from the database
     * instead of returning a cached object.
     */
    public void clear() {
        dBChannelInfoDaoConfig.clearIdentityScope();
        dBDeviceInfoDaoConfig.clearIdentityScope();
        dBFileInfoDaoConfig.clearIdentityScope();
    }

    public DBChannelInfoDao getDBChannelInfoDao() {
        return dBChannelInfoDao;
    }

    public DBDeviceInfoDao getDBDeviceInfoDao() {
        return dBDeviceInfoDao;
    }

    public DBFileInfoDao getDBFileInfoDao() {
        return dBFileInfoDao;
    }

}
