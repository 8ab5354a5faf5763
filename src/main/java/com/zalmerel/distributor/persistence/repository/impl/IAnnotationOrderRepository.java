/*
 * Declares annotation order queries on top of the base CRUD contract: lookups by order id with an
 * optional status, String-keyed access, sync rows, and a pending count that
 * PersistenceController.getPending adds to its total.
 */
package com.zalmerel.distributor.persistence.repository.impl;

import com.zalmerel.distributor.persistence.entities.EAnnotationOrder;
import com.zalmerel.distributor.persistence.impl.IDistributor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public interface IAnnotationOrderRepository extends IBaseRepository<EAnnotationOrder> {

    List<EAnnotationOrder> all(IDistributor session);

    List<EAnnotationOrder> getAnnotationOrder(Long orderId);

    List<EAnnotationOrder> getAnnotationOrder(Long orderId, Integer status);

    /**
     * Overloads the inherited Long-keyed lookup with a String key; a bare null argument matches
     * both overloads and will not compile without a cast.
     */
    EAnnotationOrder byPrimaryKey(String code);

    Boolean delete(String code);

    Integer getPending(IDistributor session);

    LinkedList<HashMap<String, Object>> getPendingOrderSync(IDistributor session);

}
