/*
 * Declares order queries layered on the base CRUD contract, nearly all scoped by an IDistributor
 * session. Many methods come in overload families that add filters one step at a time, such as
 * dispatch id, date, status, municipality or a list of detail keys, so callers pick the overload
 * matching the filters they have. Results come back as entities, id lists, date groups,
 * municipality pairs, dispatch groups or String-keyed maps for syncing.
 */
package com.zalmerel.distributor.persistence.repository.impl;

import android.util.Pair;

import com.zalmerel.distributor.persistence.domain.DDispatchGroup;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.impl.IDistributor;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public interface IOrderRepository extends IBaseRepository<EOrder> {

    List<EOrder> all(IDistributor session);

    List<EOrder> getOrders(IDistributor session);

    List<EOrder> getOrders(IDistributor session, Long dispatchId, Date dateSelect, Integer status);

    List<EOrder> getOrders(IDistributor session, Long dispatchId, String municipality);

    List<EOrder> getOrdersByDate(IDistributor session, Date dateSelect, Integer status);

    /**
     * Differs from the inherited delete(Long) only by the extra session argument and returns
     * nothing, so a one-argument call still resolves to the Boolean-returning base method.
     */
    void delete(Long orderId, IDistributor session);

    List<EOrder> getOrdersPlotting(IDistributor session);

    List<EOrder> getOrdersPlotting(IDistributor session, Long dispatchId);

    List<EOrder> getOrdersPlotting(IDistributor session, Long dispatchId, Date dateSelect);

    List<EOrder> getOrdersUnConfirm(IDistributor session, Long dispatchId, Date dateSelect);

    List<Long> getAssignedOrders(IDistributor session);

    List<EOrder> getNotes(IDistributor session);

    EOrder getOrder(Long transactionId, IDistributor session);

    void noteObserved(IDistributor session);

    Integer getSizeNotes(IDistributor session);

    LinkedList<EOrder> orderSync(IDistributor session);

    void upOrderStatus(Long orderId, Long status, IDistributor session);

    /**
     * Takes masterKey as an Integer, while the getOrdersByDispatch overloads take it as a Long, so
     * a value passed between them needs converting.
     */
    List<Date> getGroupDate(IDistributor session, Long dispatchId, Integer masterKey);

    List<EOrder> getOrdersByDispatch(IDistributor session, Long dispatchId, Long masterKey);

    List<EOrder> getOrdersByDispatch(IDistributor session, Long dispatchId, Long masterKey, List<Long> detailKey);

    /**
     * The date filter here is a String, whereas the other date filters in this interface are Date.
     */
    List<EOrder> getOrdersByDispatch(IDistributor session, Long dispatchId, String date, Long masterKey, List<Long> detailKey);

    List<Pair<String, String>> getGroupMunicipality(IDistributor session, Long dispatchId);

    List<Pair<String, String>> getGroupMunicipality(IDistributor session, Long dispatchId, Long remittanceId);

    LinkedList<HashMap<String, Object>> getPendingOrderSync(IDistributor session);

    LinkedList<HashMap<String, Object>> getPendingByOrderSync(Long order);

    EOrder byTransactionID(Long transactionId);

    /**
     * One of the four counts summed by PersistenceController.getPending.
     */
    Integer getPending(IDistributor session);

    List<Date> getGroupDateLatLng(IDistributor session, Long dispatchId, Integer masterKey);

    Long getDeliveryVoucher(IDistributor session);

    List<Long> getAllDispatch(IDistributor session);

    List<DDispatchGroup> dispatchGroup(IDistributor session, Integer status, Long dispatchId);
}
