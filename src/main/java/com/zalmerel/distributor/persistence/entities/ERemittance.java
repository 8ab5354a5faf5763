package com.zalmerel.distributor.persistence.entities;

import com.zalmerel.distributor.persistence.impl.IRemittance;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;
import org.greenrobot.greendao.annotation.ToOne;

@Entity
public class ERemittance implements IRemittance {

    @Id(autoincrement = false)
    private Long remittanceID = -1L;
    private Double amount = 0.0;
    private Date created = new Date();
    private Date selected = new Date();
    private Date delivery = new Date();
    private Long status = -1L;
    private String clientName = "";
    private String recipientName = "";
    private String recipientAddress = "";
    private String recipientPhone = "";
    private String recipientLocality = "";
    private String recipientProvince = "";

    @ToOne(joinProperty = "distributorId")
    private EDistributor distributor;
    private Long distributorId = -1L;

    private String serviceOrderId = "";
    private Long providerId = -1L;

    @ToMany(referencedJoinProperty = "remittanceID")
    private List<EAnnotationRemittance> annotations;

    private Boolean sync = false;

    /**
     * Used to resolve relations
     */
    @Generated(hash = 2040040024)
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    @Generated(hash = 935416711)
    private transient ERemittanceDao myDao;

    private transient Long distributor__resolvedKey;

    @Generated(hash = 1760823591)
    public ERemittance(Long remittanceID, Double amount, Date created,
            Date selected, Date delivery, Long status, String clientName,
            String recipientName, String recipientAddress, String recipientPhone,
            String recipientLocality, String recipientProvince,
            String serviceOrderId, Long distributorId, Long providerId, Boolean sync) {
        this.remittanceID = remittanceID;
        this.amount = amount;
        this.created = created;
        this.selected = selected;
        this.delivery = delivery;
        this.status = status;
        this.clientName = clientName;
        this.recipientName = recipientName;
        this.recipientAddress = recipientAddress;
        this.recipientPhone = recipientPhone;
        this.recipientLocality = recipientLocality;
        this.recipientProvince = recipientProvince;
        this.serviceOrderId = serviceOrderId;
        this.distributorId = distributorId;
        this.providerId = providerId;
        this.sync = sync;
    }

    @Generated(hash = 604311094)
    public ERemittance() {
    }

    @Override
    public Long getRemittanceID() {
        return remittanceID;
    }

    public void setRemittanceID(Long remittanceID) {
        this.remittanceID = remittanceID;
    }

    @Override
    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    @Override
    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    @Override
    public Date getSelected() {
        return selected;
    }

    public void setSelected(Date selected) {
        this.selected = selected;
    }

    @Override
    public Date getDelivery() {
        return delivery;
    }

    public void setDelivery(Date delivery) {
        this.delivery = delivery;
    }

    @Override
    public Long getStatus() {
        return status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    @Override
    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }
    @Override
    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    @Override
    public String getRecipientAddress() {
        return recipientAddress;
    }

    public void setRecipientAddress(String recipientAddress) {
        this.recipientAddress = recipientAddress;
    }

    @Override
    public String getRecipientPhone() {
        return recipientPhone;
    }

    public void setRecipientPhone(String recipientPhone) {
        this.recipientPhone = recipientPhone;
    }

    @Override
    public String getRecipientLocality() {
        return recipientLocality;
    }

    public void setRecipientLocality(String recipientLocality) {
        this.recipientLocality = recipientLocality;
    }

    @Override
    public String getRecipientProvince() {
        return recipientProvince;
    }

    public void setRecipientProvince(String recipientProvince) {
        this.recipientProvince = recipientProvince;
    }

    @Override
    public Long getDistributorId() {
        return distributorId;
    }

    public void setDistributorId(Long distributorId) {
        this.distributorId = distributorId;
    }

    /** To-one relationship, resolved on first access. */
    @Override
    @Generated(hash = 132132687)
    public EDistributor getDistributor() {
        Long __key = this.distributorId;
        if (distributor__resolvedKey == null || !distributor__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EDistributorDao targetDao = daoSession.getEDistributorDao();
            EDistributor distributorNew = targetDao.load(__key);
            synchronized (this) {
                distributor = distributorNew;
            	distributor__resolvedKey = __key;
            }
        }
        return distributor;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 660516999)
    public void setDistributor(EDistributor distributor) {
        synchronized (this) {
            this.distributor = distributor;
            distributorId = distributor == null ? null : distributor.getId();
            distributor__resolvedKey = distributorId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Generated(hash = 2013545642)
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    @Generated(hash = 587555821)
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    @Generated(hash = 1728324227)
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    @Override
    public String getServiceOrderId() {
        return serviceOrderId;
    }

    public void setServiceOrderId(String serviceOrderId) {
        this.serviceOrderId = serviceOrderId;
    }

    @Override
    public Long getProviderId() {
        return providerId;
    }

    public void setProviderId(Long providerId) {
        this.providerId = providerId;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @Generated(hash = 1971431805)
    public List<EAnnotationRemittance> getAnnotations() {
        if (annotations == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EAnnotationRemittanceDao targetDao = daoSession.getEAnnotationRemittanceDao();
            List<EAnnotationRemittance> annotationsNew = targetDao
                    ._queryERemittance_Annotations(remittanceID);
            synchronized (this) {
                if (annotations == null) {
                    annotations = annotationsNew;
                }
            }
        }
        return annotations;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Generated(hash = 1284001309)
    public synchronized void resetAnnotations() {
        annotations = null;
    }

    @Override
    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 1791975900)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getERemittanceDao() : null;
    }
}
