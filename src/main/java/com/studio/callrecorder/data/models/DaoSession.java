package com.studio.callrecorder.data.models;

import java.util.Map;

public class DaoSession extends org.greenrobot.a.c_2 {

    private final org.greenrobot.a.c.a_2 daoConfig;

    private final RecordDao recordDao;

    public DaoSession(org.greenrobot.a.a.a_2 db, org.greenrobot.a.b.d type,
            Map<Class<? extends org.greenrobot.a.a_2<?, ?>>, org.greenrobot.a.c.a_2> daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for RecordDao.class, otherwise this line throws
        // NullPointerException.
        daoConfig = daoConfigMap.get(RecordDao.class).a();
        daoConfig.a(type);

        recordDao = new RecordDao(daoConfig, this);

        a(CallRecord.class, recordDao);
    }

    public void clearIdentityScope(){
        daoConfig.c();
    }

    public RecordDao getRecordDao() {
        return recordDao;
    }

}
