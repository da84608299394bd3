/*
 * Holds one DAO per entity for a single session. For each DAO, the constructor clones the
 * registered DaoConfig, gives the clone an identity scope of the session's type and builds the DAO
 * from it, so DAOs of different sessions share no entity cache. The getters return these same DAO
 * objects for the session's lifetime.
 */
package com.veltarex.artemis04.dr.greendao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    private final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap;
    private final IdentityScopeType type;

    private final MessageDataBeanDao messageDataBeanDao;
    private final MessageUserBeanDao messageUserBeanDao;
    private final CMDMessageBeanDao cMDMessageBeanDao;
    private final CMDMessageContentDao cMDMessageContentDao;
    private final CMDMessageExtendDao cMDMessageExtendDao;
    private final ContactsBeanDao contactsBeanDao;
    private final EngineeringStructureBeanDao engineeringStructureBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        this.daoConfigMap = daoConfigMap;
        // daoConfigMap and type must be assigned before the DAO constructors run, because config
        // reads both.
        this.type = type;
        messageDataBeanDao = new MessageDataBeanDao(config(MessageDataBeanDao.class), this);
        messageUserBeanDao = new MessageUserBeanDao(config(MessageUserBeanDao.class), this);
        // An EntityDao constructor resolves its entity fields by reflection, so a Property without
        // a matching field makes building the session throw DaoException.
        cMDMessageBeanDao = new CMDMessageBeanDao(config(CMDMessageBeanDao.class), this);
        cMDMessageContentDao = new CMDMessageContentDao(config(CMDMessageContentDao.class), this);
        cMDMessageExtendDao = new CMDMessageExtendDao(config(CMDMessageExtendDao.class), this);
        contactsBeanDao = new ContactsBeanDao(config(ContactsBeanDao.class), this);
        engineeringStructureBeanDao = new EngineeringStructureBeanDao(config(EngineeringStructureBeanDao.class), this);
    }

    private DaoConfig config(Class<? extends AbstractDao<?, ?>> daoClass) {
        // Cloning leaves the master's config untouched, so initIdentityScope gives this session
        // its own cache. A class not registered in DaoMaster yields null here and a
        // NullPointerException.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public MessageDataBeanDao getMessageDataBeanDao() {
        return messageDataBeanDao;
    }

    public MessageUserBeanDao getMessageUserBeanDao() {
        return messageUserBeanDao;
    }

    public CMDMessageBeanDao getCMDMessageBeanDao() {
        return cMDMessageBeanDao;
    }

    public CMDMessageContentDao getCMDMessageContentDao() {
        return cMDMessageContentDao;
    }

    public CMDMessageExtendDao getCMDMessageExtendDao() {
        return cMDMessageExtendDao;
    }

    public ContactsBeanDao getContactsBeanDao() {
        return contactsBeanDao;
    }

    public EngineeringStructureBeanDao getEngineeringStructureBeanDao() {
        return engineeringStructureBeanDao;
    }
}
