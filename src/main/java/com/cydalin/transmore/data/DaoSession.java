/*
 * Holds the per-session DAO for task rows. The constructor clones the shared config so this
 * session gets its own identity cache, wires the DAO to it and registers it for entity-class
 * lookups. clear empties that cache.
 */
package com.cydalin.transmore.data;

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

    private final DaoConfig taskDBInfoDaoConfig;

    private final TaskDBInfoDao taskDBInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scopes of separate sessions apart. A map without a
        // TaskDBInfoDao entry would throw here.
        taskDBInfoDaoConfig = daoConfigMap.get(TaskDBInfoDao.class).clone();
        taskDBInfoDaoConfig.initIdentityScope(type);

        taskDBInfoDao = new TaskDBInfoDao(taskDBInfoDaoConfig, this);

        registerDao(TaskDBInfo.class, taskDBInfoDao);
    }

    public void clear() {
        taskDBInfoDaoConfig.clearIdentityScope();
    }

    public TaskDBInfoDao getTaskDBInfoDao() {
        return taskDBInfoDao;
    }

}
