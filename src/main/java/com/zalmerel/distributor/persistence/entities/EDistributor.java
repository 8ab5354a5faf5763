package com.zalmerel.distributor.persistence.entities;

import com.zalmerel.distributor.persistence.impl.IDistributor;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;

/**
 * A distributor account stored on the device: its session token, balances and the orders and
 * remittances assigned to it.
 */
@Entity
public class EDistributor implements IDistributor {

    @Id(autoincrement = false)
    private Long id;
    private String name;
    private String email;
    private String photo;
    private String phone;
    private String info;
    private String address;
    private Long remittanceDistributor;
    private Long expired;
    private String token;
    private String tokenType;
    private String lat;
    private String lng;
    private Date syncLastDate;
    private Long distributor;
    private Long remittanceDistributorsPool;
    private Double saldoActual = 0d;
    private Double saldoAEntrega = 0d;
    private Double saldoRestante = 0d;
    private Integer statuSaldoInicial = 0;
    private Boolean session;

    @ToMany(referencedJoinProperty = "distributorId")
    private List<EOrder> orders;

    @ToMany(referencedJoinProperty = "distributorId")
    private List<ERemittance> remittances;

    /** Used to resolve relations */
    @Generated
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    @Generated
    private transient EDistributorDao myDao;

    @Generated
    public EDistributor(Long id, String name, String email, String photo,
            String phone, String info, String address,
            Long remittanceDistributor, Long expired, String token,
            String tokenType, String lat, String lng, Date syncLastDate,
            Long distributor, Long remittanceDistributorsPool,
            Double saldoActual, Double saldoAEntrega, Double saldoRestante,
            Integer statuSaldoInicial, Boolean session) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.photo = photo;
        this.phone = phone;
        this.info = info;
        this.address = address;
        this.remittanceDistributor = remittanceDistributor;
        this.expired = expired;
        this.token = token;
        this.tokenType = tokenType;
        this.lat = lat;
        this.lng = lng;
        this.syncLastDate = syncLastDate;
        this.distributor = distributor;
        this.remittanceDistributorsPool = remittanceDistributorsPool;
        this.saldoActual = saldoActual;
        this.saldoAEntrega = saldoAEntrega;
        this.saldoRestante = saldoRestante;
        this.statuSaldoInicial = statuSaldoInicial;
        this.session = session;
    }

    @Generated
    public EDistributor() {
    }

    @Override
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getPhoto() {
        return this.photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    @Override
    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String getInfo() {
        return this.info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public Long getRemittanceDistributor() {
        return this.remittanceDistributor;
    }

    public void setRemittanceDistributor(Long remittanceDistributor) {
        this.remittanceDistributor = remittanceDistributor;
    }

    @Override
    public Long getExpired() {
        return this.expired;
    }

    public void setExpired(Long expired) {
        this.expired = expired;
    }

    @Override
    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getTokenType() {
        return this.tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    @Override
    public String getLat() {
        return this.lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    @Override
    public String getLng() {
        return this.lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    @Override
    public Date getSyncLastDate() {
        return this.syncLastDate;
    }

    public void setSyncLastDate(Date syncLastDate) {
        this.syncLastDate = syncLastDate;
    }

    @Override
    public Long getDistributor() {
        return this.distributor;
    }

    public void setDistributor(Long distributor) {
        this.distributor = distributor;
    }

    @Override
    public Long getRemittanceDistributorsPool() {
        return this.remittanceDistributorsPool;
    }

    public void setRemittanceDistributorsPool(Long remittanceDistributorsPool) {
        this.remittanceDistributorsPool = remittanceDistributorsPool;
    }

    @Override
    public Double getSaldoActual() {
        return this.saldoActual;
    }

    public void setSaldoActual(Double saldoActual) {
        this.saldoActual = saldoActual;
    }

    @Override
    public Double getSaldoAEntrega() {
        return this.saldoAEntrega;
    }

    public void setSaldoAEntrega(Double saldoAEntrega) {
        this.saldoAEntrega = saldoAEntrega;
    }

    @Override
    public Double getSaldoRestante() {
        return this.saldoRestante;
    }

    public void setSaldoRestante(Double saldoRestante) {
        this.saldoRestante = saldoRestante;
    }

    @Override
    public Integer getStatuSaldoInicial() {
        return this.statuSaldoInicial;
    }

    public void setStatuSaldoInicial(Integer statuSaldoInicial) {
        this.statuSaldoInicial = statuSaldoInicial;
    }

    @Override
    public Boolean getSession() {
        return this.session;
    }

    public void setSession(Boolean session) {
        this.session = session;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @Override
    @Generated
    public List<EOrder> getOrders() {
        if (orders == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EOrderDao targetDao = daoSession.getEOrderDao();
            List<EOrder> ordersNew = targetDao._queryEDistributor_Orders(id);
            synchronized (this) {
                if(orders == null) {
                    orders = ordersNew;
                }
            }
        }
        return orders;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Generated
    public synchronized void resetOrders() {
        orders = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @Override
    @Generated
    public List<ERemittance> getRemittances() {
        if (remittances == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ERemittanceDao targetDao = daoSession.getERemittanceDao();
            List<ERemittance> remittancesNew = targetDao._queryEDistributor_Remittances(id);
            synchronized (this) {
                if(remittances == null) {
                    remittances = remittancesNew;
                }
            }
        }
        return remittances;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Generated
    public synchronized void resetRemittances() {
        remittances = null;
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
        myDao = daoSession != null ? daoSession.getEDistributorDao() : null;
    }
}
