package com.zalmerel.distributor.persistence.entities;

import java.util.Date;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * A photo, audio, observation or GPS note taken for a remittance; sync true means it is still to
 * be uploaded.
 */
@Entity
public class EAnnotationRemittance {

    @Id
    @NotNull
    private String id;
    private Long remittanceId;
    private Integer type;
    private String body;
    private Date current;
    private Boolean sync;
    private Long userId;

    @ToOne(joinProperty = "remittanceId")
    private ERemittance remittance;

    /** Used to resolve relations */
    @Generated
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    @Generated
    private transient EAnnotationRemittanceDao myDao;

    private transient Long remittance__resolvedKey;

    @Generated
    public EAnnotationRemittance(String id, Long remittanceId, Integer type,
            String body, Date current, Boolean sync, Long userId) {
        this.id = id;
        this.remittanceId = remittanceId;
        this.type = type;
        this.body = body;
        this.current = current;
        this.sync = sync;
        this.userId = userId;
    }

    @Generated
    public EAnnotationRemittance() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getRemittanceId() {
        return this.remittanceId;
    }

    public void setRemittanceId(Long remittanceId) {
        this.remittanceId = remittanceId;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getCurrent() {
        return this.current;
    }

    public void setCurrent(Date current) {
        this.current = current;
    }

    public Boolean getSync() {
        return this.sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /** To-one relationship, resolved on first access. */
    @Generated
    public ERemittance getRemittance() {
        Long __key = this.remittanceId;
        if (remittance__resolvedKey == null || !remittance__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ERemittanceDao targetDao = daoSession.getERemittanceDao();
            ERemittance remittanceNew = targetDao.load(__key);
            synchronized (this) {
                remittance = remittanceNew;
                remittance__resolvedKey = __key;
            }
        }
        return remittance;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated
    public void setRemittance(ERemittance remittance) {
        synchronized (this) {
            this.remittance = remittance;
            remittanceId = remittance == null ? null : remittance.getRemittanceID();
            remittance__resolvedKey = remittanceId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    @Generated
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEAnnotationRemittanceDao() : null;
    }
}
