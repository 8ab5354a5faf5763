/*
 * Adds service order lookup by a String transaction id, both as a list and as a Boolean check, to
 * the base CRUD contract.
 */
package com.zalmerel.distributor.persistence.repository.impl;

import com.zalmerel.distributor.persistence.entities.EServiceOrder;

import java.util.List;

public interface IServiceOrderRepository extends IBaseRepository<EServiceOrder> {

    List<EServiceOrder> getServicesOrders(String transactionId);

    Boolean isServiceOrders(String transactionId);

}
