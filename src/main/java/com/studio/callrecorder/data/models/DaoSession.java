/*
 * Gives one unit of work over the RECORD table: it holds its own copy of RecordDao's configuration
 * with an identity scope of the chosen type and registers a RecordDao for CallRecord.
 */
package com.studio.callrecorder.data.models;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig daoConfig;

    private final RecordDao recordDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Works on a clone so the identity scope set next belongs to this session alone, not to
        // DaoMaster's shared map.
        daoConfig = daoConfigMap.get(RecordDao.class).clone();
        daoConfig.initIdentityScope(type);

        recordDao = new RecordDao(daoConfig, this);

        registerDao(CallRecord.class, recordDao);
    }

    public void clearIdentityScope(){
        daoConfig.clearIdentityScope();
    }

    public RecordDao getRecordDao() {
        return recordDao;
    }

}
