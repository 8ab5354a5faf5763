package com.zalmerel.distributor.persistence.entities;

import com.zalmerel.distributor.persistence.impl.IOrder;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;
import org.greenrobot.greendao.annotation.ToOne;

@Entity
public class EOrder implements IOrder {

    @Id(autoincrement = false)
    private Long id;
    private Long transationID = -1L;
    private Date dispatch = new Date();
    private Date shipping = new Date();
    private Long state = -1L;
    private String address = "";
    private String provinceName = "";
    private String municipalityName = "";
    private Date shippingClient = new Date();
    private String valeHtml = "";
    private Long action = -1L;
    private Date review = new Date();
    private String valeJson = "";
    private Long observationCount;
    private String lat = "";
    private String lng = "";
    private String confirmedLat;
    private String confirmedLng;
    private Boolean sync = false;
    private String name;
    private String ci;
    private Date confirmedShippingClient;
    private Integer priorityOrder = -1;
    private Integer deliveryOrder = -1;
    private Long idDispatch = -1L;
    private String note = "";
    private Boolean observed = false;
    private Boolean orderReposition = false;
    private Integer idDeliveryAddresses;
    private String phone;
    private Integer paymentType;
    private String courrier;
    private String partialOrders;
    private Boolean incidence = false;
    private String coordinateObservation;

    @ToOne(joinProperty = "distributorId")
    private EDistributor distributor;
    private Long distributorId = -1L;

    @ToMany(referencedJoinProperty = "orderID")
    private List<EAnnotationOrder> annotations;

    /**
     * Used to resolve relations
     */
    @Generated(hash = 2040040024)
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    @Generated(hash = 197836956)
    private transient EOrderDao myDao;

    private transient Long distributor__resolvedKey;

    @Generated(hash = 1193509175)
    public EOrder(Long id, Long transationID, Date dispatch, Date shipping,
            Long state, String address, String provinceName,
            String municipalityName, Date shippingClient, String valeHtml,
            Long action, Date review, String valeJson, Long observationCount,
            String lat, String lng, String confirmedLat, String confirmedLng,
            Boolean sync, String name, String ci, Date confirmedShippingClient,
            Integer priorityOrder, Integer deliveryOrder, Long idDispatch,
            String note, Boolean observed, Boolean orderReposition,
            Integer idDeliveryAddresses, String phone, Integer paymentType,
            String courrier, String partialOrders, Boolean incidence,
            String coordinateObservation, Long distributorId) {
        this.id = id;
        this.transationID = transationID;
        this.dispatch = dispatch;
        this.shipping = shipping;
        this.state = state;
        this.address = address;
        this.provinceName = provinceName;
        this.municipalityName = municipalityName;
        this.shippingClient = shippingClient;
        this.valeHtml = valeHtml;
        this.action = action;
        this.review = review;
        this.valeJson = valeJson;
        this.observationCount = observationCount;
        this.lat = lat;
        this.lng = lng;
        this.confirmedLat = confirmedLat;
        this.confirmedLng = confirmedLng;
        this.sync = sync;
        this.name = name;
        this.ci = ci;
        this.confirmedShippingClient = confirmedShippingClient;
        this.priorityOrder = priorityOrder;
        this.deliveryOrder = deliveryOrder;
        this.idDispatch = idDispatch;
        this.note = note;
        this.observed = observed;
        this.orderReposition = orderReposition;
        this.idDeliveryAddresses = idDeliveryAddresses;
        this.phone = phone;
        this.paymentType = paymentType;
        this.courrier = courrier;
        this.partialOrders = partialOrders;
        this.incidence = incidence;
        this.coordinateObservation = coordinateObservation;
        this.distributorId = distributorId;
    }

    @Generated(hash = 1616685612)
    public EOrder() {
    }

    @Override
    public Long getTransationID() {
        return this.transationID;
    }

    public void setTransationID(Long transationID) {
        this.transationID = transationID;
    }

    @Override
    public Date getDispatch() {
        return dispatch;
    }

    public void setDispatch(Date dispatch) {
        this.dispatch = dispatch;
    }

    @Override
    public Date getShipping() {
        return shipping;
    }

    public void setShipping(Date shipping) {
        this.shipping = shipping;
    }

    @Override
    public Long getState() {
        return state;
    }

    public void setState(Long state) {
        this.state = state;
    }

    @Override
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    @Override
    public String getMunicipalityName() {
        return municipalityName;
    }

    public void setMunicipalityName(String municipalityName) {
        this.municipalityName = municipalityName;
    }

    @Override
    public Date getShippingClient() {
        return shippingClient;
    }

    public void setShippingClient(Date shippingClient) {
        this.shippingClient = shippingClient;
    }

    @Override
    public String getValeHtml() {
        return valeHtml;
    }

    public void setValeHtml(String valeHtml) {
        this.valeHtml = valeHtml;
    }

    @Override
    public Long getAction() {
        return action;
    }

    public void setAction(Long action) {
        this.action = action;
    }

    @Override
    public Date getReview() {
        return review;
    }

    public void setReview(Date review) {
        this.review = review;
    }

    @Override
    public String getValeJson() {
        return valeJson;
    }

    public void setValeJson(String valeJson) {
        this.valeJson = valeJson;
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
    @Generated(hash = 921727908)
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
    @Generated(hash = 376734160)
    public void setDistributor(EDistributor distributor) {
        synchronized (this) {
            this.distributor = distributor;
            distributorId = distributor == null ? null : distributor.getId();
            distributor__resolvedKey = distributorId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Generated(hash = 128553479)
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    @Generated(hash = 1942392019)
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    @Generated(hash = 713229351)
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    @Override
    public Long getObservationCount() {
        return observationCount;
    }

    public void setObservationCount(Long observationCount) {
        this.observationCount = observationCount;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @Generated(hash = 1762110139)
    public List<EAnnotationOrder> getAnnotations() {
        if (annotations == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EAnnotationOrderDao targetDao = daoSession.getEAnnotationOrderDao();
            List<EAnnotationOrder> annotationsNew = targetDao._queryEOrder_Annotations(id);
            synchronized (this) {
                if(annotations == null) {
                    annotations = annotationsNew;
                }
            }
        }
        return annotations;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    @Generated(hash = 2036787124)
    public synchronized void resetAnnotations() {
        annotations = null;
    }

    @Override
    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    @Override
    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    @Override
    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

    public Integer getPriorityOrder() {
        return priorityOrder;
    }

    public void setPriorityOrder(Integer priorityOrder) {
        this.priorityOrder = priorityOrder;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getCi() {
        return ci;
    }

    public void setCi(String ci) {
        this.ci = ci;
    }

    @Override
    public Date getConfirmedShippingClient() {
        return confirmedShippingClient;
    }

    public void setConfirmedShippingClient(Date confirmedShippingClient) {
        this.confirmedShippingClient = confirmedShippingClient;
    }

    @Override
    public Integer getDeliveryOrder() {
        return deliveryOrder;
    }

    public void setDeliveryOrder(Integer deliveryOrder) {
        this.deliveryOrder = deliveryOrder;
    }

    public Long getIdDispatch() {
        return idDispatch;
    }

    public void setIdDispatch(Long idDispatch) {
        this.idDispatch = idDispatch;
    }

    @Override
    public String getNote() {
        if (note == null) return "";
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public Boolean getObserved() {
        if (observed == null) return false;
        return observed;
    }

    public void setObserved(Boolean observed) {
        this.observed = observed;
    }

    @Override
    public Boolean getOrderReposition() {
        return orderReposition;
    }

    public void setOrderReposition(Boolean orderReposition) {
        this.orderReposition = orderReposition;
    }

    @Override
    public String getConfirmedLat() {
        return confirmedLat;
    }

    public void setConfirmedLat(String confirmedLat) {
        this.confirmedLat = confirmedLat;
    }

    @Override
    public String getConfirmedLng() {
        return confirmedLng;
    }

    public void setConfirmedLng(String confirmedLng) {
        this.confirmedLng = confirmedLng;
    }

    @Override
    public Integer getIdDeliveryAddresses() {
        return idDeliveryAddresses;
    }

    public void setIdDeliveryAddresses(Integer idDeliveryAddresses) {
        this.idDeliveryAddresses = idDeliveryAddresses;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public Integer getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }

    @Override
    public String getCourrier() {
        return courrier;
    }

    public void setCourrier(String courrier) {
        this.courrier = courrier;
    }

    @Override
    public String getPartialOrders() {
        return partialOrders;
    }

    public void setPartialOrders(String partialOrders) {
        this.partialOrders = partialOrders;
    }

    @Override
    public Boolean getIncidence() {
        return incidence;
    }

    public void setIncidence(Boolean incidence) {
        this.incidence = incidence;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCoordinateObservation() {
        return coordinateObservation;
    }

    public void setCoordinateObservation(String coordinateObservation) {
        this.coordinateObservation = coordinateObservation;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated(hash = 55590084)
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEOrderDao() : null;
    }
}
