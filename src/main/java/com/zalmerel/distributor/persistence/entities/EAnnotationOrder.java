package com.zalmerel.distributor.persistence.entities;

import java.util.Date;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * A photo, audio, observation or GPS note taken for an order; sync true means it is still to be
 * uploaded.
 */
@Entity
public class EAnnotationOrder {

    @Id
    @NotNull
    private String id;
    private Long orderId;
    private Integer type;
    private String body;
    private Date current;
    private Boolean sync;
    private Long userId;

    @ToOne(joinProperty = "orderId")
    private EOrder order;

    /** Used to resolve relations */
    @Generated
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    @Generated
    private transient EAnnotationOrderDao myDao;

    private transient Long order__resolvedKey;

    @Generated
    public EAnnotationOrder(String id, Long orderId, Integer type, String body,
            Date current, Boolean sync, Long userId) {
        this.id = id;
        this.orderId = orderId;
        this.type = type;
        this.body = body;
        this.current = current;
        this.sync = sync;
        this.userId = userId;
    }

    @Generated
    public EAnnotationOrder() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getOrderId() {
        return this.orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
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

    /**
     * To-one relationship, resolved on first access. orderId holds the order's transaction id,
     * so the order is found by EOrderDao.Properties.TransationID rather than by its row id.
     */
    @Keep
    public EOrder getOrder() {
        Long __key = this.orderId;
        if (order__resolvedKey == null || !order__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EOrderDao targetDao = daoSession.getEOrderDao();
            EOrder orderNew = __key == null ? null : targetDao.queryBuilder()
                    .where(EOrderDao.Properties.TransationID.eq(__key))
                    .limit(1)
                    .unique();
            synchronized (this) {
                order = orderNew;
                order__resolvedKey = __key;
            }
        }
        return order;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Keep
    public void setOrder(EOrder order) {
        synchronized (this) {
            this.order = order;
            orderId = order == null ? null : order.getTransationID();
            order__resolvedKey = orderId;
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
        myDao = daoSession != null ? daoSession.getEAnnotationOrderDao() : null;
    }
}
