/*
 * Declares annotation remittance queries beyond the base CRUD contract: per-session listing,
 * lookup by remittance id and status, String-keyed get and delete, and a pending count summed by
 * PersistenceController.getPending.
 */
package com.zalmerel.distributor.persistence.repository.impl;

import com.zalmerel.distributor.persistence.entities.EAnnotationRemittance;
import com.zalmerel.distributor.persistence.impl.IDistributor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public interface IAnnotationRemittanceRepository extends IBaseRepository<EAnnotationRemittance> {

    List<EAnnotationRemittance> all(IDistributor session);

    List<EAnnotationRemittance> getAnnotationRemittance(Long remittanceId, Integer status);

    EAnnotationRemittance byPrimaryKey(String code);

    Boolean delete(String code);

    Integer getPending(IDistributor session);

    /**
     * Takes a single order id, unlike the session-based getPendingOrderSync on the annotation
     * order repository, and returns rows as String-keyed maps.
     */
    LinkedList<HashMap<String, Object>> getPendingOrderSync(Long order);

}
