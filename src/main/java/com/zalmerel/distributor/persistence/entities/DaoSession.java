/*
 * Builds one greenDAO session that owns a data-access object for each of eleven entity tables. The
 * constructor copies each table's shared DaoConfig from the supplied map and gives the copy an
 * identity scope of the requested type. It then wraps each copy in its DAO with a back-reference
 * to this session, and registers the DAO under its entity class so the base session's generic
 * calls can route by entity type. clear() empties the cache of every copy, and the getters hand
 * out the same DAO instances for the session's lifetime.
 */
package com.zalmerel.distributor.persistence.entities;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each table's config; each carries its own identity scope, which
     * clear() empties.
     */
    private final DaoConfig eAnnotationOrderDaoConfig;
    private final DaoConfig eAnnotationRemittanceDaoConfig;
    private final DaoConfig eBankDaoConfig;
    private final DaoConfig eBankZalmerelDaoConfig;
    private final DaoConfig eDistributorDaoConfig;
    private final DaoConfig eExpenseReportDaoConfig;
    private final DaoConfig eOrderDaoConfig;
    private final DaoConfig eRemittanceDaoConfig;
    private final DaoConfig eRemittancesUserDaoConfig;
    private final DaoConfig eServiceOrderDaoConfig;
    private final DaoConfig eTransferDaoConfig;

    /**
     * DAOs built once in the constructor and returned unchanged by the getters; each was handed
     * this session when it was built.
     */
    private final EAnnotationOrderDao eAnnotationOrderDao;
    private final EAnnotationRemittanceDao eAnnotationRemittanceDao;
    private final EBankDao eBankDao;
    private final EBankZalmerelDao eBankZalmerelDao;
    private final EDistributorDao eDistributorDao;
    private final EExpenseReportDao eExpenseReportDao;
    private final EOrderDao eOrderDao;
    private final ERemittanceDao eRemittanceDao;
    private final ERemittancesUserDao eRemittancesUserDao;
    private final EServiceOrderDao eServiceOrderDao;
    private final ETransferDao eTransferDao;

    /**
     * The map must hold a config for every one of the eleven DAO classes: a missing entry makes
     * get return null, and the clone call then throws a NullPointerException. The type chooses the
     * kind of entity caching, such as none or per-session.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the shared map entry untouched, so the identity scope created on the next
        // line belongs to this session's copy only.
        eAnnotationOrderDaoConfig = daoConfigMap.get(EAnnotationOrderDao.class).clone();
        eAnnotationOrderDaoConfig.initIdentityScope(type);

        eAnnotationRemittanceDaoConfig = daoConfigMap.get(EAnnotationRemittanceDao.class).clone();
        eAnnotationRemittanceDaoConfig.initIdentityScope(type);

        eBankDaoConfig = daoConfigMap.get(EBankDao.class).clone();
        eBankDaoConfig.initIdentityScope(type);

        eBankZalmerelDaoConfig = daoConfigMap.get(EBankZalmerelDao.class).clone();
        eBankZalmerelDaoConfig.initIdentityScope(type);

        eDistributorDaoConfig = daoConfigMap.get(EDistributorDao.class).clone();
        eDistributorDaoConfig.initIdentityScope(type);

        eExpenseReportDaoConfig = daoConfigMap.get(EExpenseReportDao.class).clone();
        eExpenseReportDaoConfig.initIdentityScope(type);

        eOrderDaoConfig = daoConfigMap.get(EOrderDao.class).clone();
        eOrderDaoConfig.initIdentityScope(type);

        eRemittanceDaoConfig = daoConfigMap.get(ERemittanceDao.class).clone();
        eRemittanceDaoConfig.initIdentityScope(type);

        eRemittancesUserDaoConfig = daoConfigMap.get(ERemittancesUserDao.class).clone();
        eRemittancesUserDaoConfig.initIdentityScope(type);

        eServiceOrderDaoConfig = daoConfigMap.get(EServiceOrderDao.class).clone();
        eServiceOrderDaoConfig.initIdentityScope(type);

        eTransferDaoConfig = daoConfigMap.get(ETransferDao.class).clone();
        eTransferDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope, because each DAO reads
        // its config's scope when constructed; building one before initIdentityScope would leave
        // it without that cache.
        eAnnotationOrderDao = new EAnnotationOrderDao(eAnnotationOrderDaoConfig, this);
        eAnnotationRemittanceDao = new EAnnotationRemittanceDao(eAnnotationRemittanceDaoConfig, this);
        eBankDao = new EBankDao(eBankDaoConfig, this);
        eBankZalmerelDao = new EBankZalmerelDao(eBankZalmerelDaoConfig, this);
        eDistributorDao = new EDistributorDao(eDistributorDaoConfig, this);
        eExpenseReportDao = new EExpenseReportDao(eExpenseReportDaoConfig, this);
        eOrderDao = new EOrderDao(eOrderDaoConfig, this);
        eRemittanceDao = new ERemittanceDao(eRemittanceDaoConfig, this);
        eRemittancesUserDao = new ERemittancesUserDao(eRemittancesUserDaoConfig, this);
        eServiceOrderDao = new EServiceOrderDao(eServiceOrderDaoConfig, this);
        eTransferDao = new ETransferDao(eTransferDaoConfig, this);

        // Registration maps each entity class to its DAO in the base session, which is how generic
        // calls such as insert or load of an entity object find the right table; a call for an
        // unregistered class would fail there.
        registerDao(EAnnotationOrder.class, eAnnotationOrderDao);
        registerDao(EAnnotationRemittance.class, eAnnotationRemittanceDao);
        registerDao(EBank.class, eBankDao);
        registerDao(EBankZalmerel.class, eBankZalmerelDao);
        registerDao(EDistributor.class, eDistributorDao);
        registerDao(EExpenseReport.class, eExpenseReportDao);
        registerDao(EOrder.class, eOrderDao);
        registerDao(ERemittance.class, eRemittanceDao);
        registerDao(ERemittancesUser.class, eRemittancesUserDao);
        registerDao(EServiceOrder.class, eServiceOrderDao);
        registerDao(ETransfer.class, eTransferDao);
    }

    /**
     * Empties every identity scope, so later loads build fresh objects from the database instead
     * of returning cached instances; objects already handed out stay usable but are no longer
     * tracked by the cache.
     */
    public void clear() {
        eAnnotationOrderDaoConfig.clearIdentityScope();
        eAnnotationRemittanceDaoConfig.clearIdentityScope();
        eBankDaoConfig.clearIdentityScope();
        eBankZalmerelDaoConfig.clearIdentityScope();
        eDistributorDaoConfig.clearIdentityScope();
        eExpenseReportDaoConfig.clearIdentityScope();
        eOrderDaoConfig.clearIdentityScope();
        eRemittanceDaoConfig.clearIdentityScope();
        eRemittancesUserDaoConfig.clearIdentityScope();
        eServiceOrderDaoConfig.clearIdentityScope();
        eTransferDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the single DAO instance built for this session, so repeated calls give
     * the same object.
     */
    public EAnnotationOrderDao getEAnnotationOrderDao() {
        return eAnnotationOrderDao;
    }

    public EAnnotationRemittanceDao getEAnnotationRemittanceDao() {
        return eAnnotationRemittanceDao;
    }

    public EBankDao getEBankDao() {
        return eBankDao;
    }

    public EBankZalmerelDao getEBankZalmerelDao() {
        return eBankZalmerelDao;
    }

    public EDistributorDao getEDistributorDao() {
        return eDistributorDao;
    }

    public EExpenseReportDao getEExpenseReportDao() {
        return eExpenseReportDao;
    }

    public EOrderDao getEOrderDao() {
        return eOrderDao;
    }

    public ERemittanceDao getERemittanceDao() {
        return eRemittanceDao;
    }

    public ERemittancesUserDao getERemittancesUserDao() {
        return eRemittancesUserDao;
    }

    public EServiceOrderDao getEServiceOrderDao() {
        return eServiceOrderDao;
    }

    public ETransferDao getETransferDao() {
        return eTransferDao;
    }

}
