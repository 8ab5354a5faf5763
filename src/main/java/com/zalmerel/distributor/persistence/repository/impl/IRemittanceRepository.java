/*
 * Declares remittance queries on top of the base CRUD contract: lists by assignment, confirmation
 * or history, single lookups, bank delivery totals, date groupings and sync rows. The date-range
 * variants take two dates, dateSelect and dateSelectTwo. Several methods are overloaded with and
 * without a dispatch id and dates.
 */
package com.zalmerel.distributor.persistence.repository.impl;

import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.persistence.impl.IDistributor;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public interface IRemittanceRepository extends IBaseRepository<ERemittance> {

    List<ERemittance> all(IDistributor session);

    List<ERemittance> getAssignedRemittances(Long UID);

    List<ERemittance> getConfirmedRemittances(Long UID, Long dispatchId, Date dateSelect);

    List<ERemittance> getUnassignedRemittances(Date dateSelect);

    List<ERemittance> getRemittancesUnassigned();

    ERemittance getRemittance(Long remittanceId);

    ERemittance getRemittance(Long remittanceId, Long UID);

    List<ERemittance> getAssignedRemittances(Long UID, Long dispatchId, Date dateSelect);

    /**
     * Returns a list of Object, so callers must cast each element themselves.
     */
    List<Object> getAllRemittances(Long dispatchId);

    List<ERemittance> getHistoryRemittances(Long UID, Date dateSelect);

    Double getDeliveryBank(Long remittanceId);

    /**
     * Returns one Long for a remittance id, not a list.
     */
    Long getRemittances(Long remittanceId);

    List<Date> getGroupDateConfirmRemittance(Long remittanceId, Long dispatchId, Date dateSelect, Date dateSelectTwo);

    List<Date> getGroupDateUnassignedRemittance(Date dateSelect, Date dateSelectTwo);

    List<Date> getGroupDateHistoryRemittance(Long remittanceId);

    List<Date> getGroupDateHistoryRemittance(Long UID, Long dispatchId, Date dateSelect, Date dateSelectTwo);

    List<Date> getGroupDateAssignedRemittance(Long remittanceId, Long dispatchId);

    List<Date> getGroupDateAssignedRemittance(Long remittanceId, Long dispatchId, Date dateSelect, Date dateSelectTwo);

    List<Date> getGroupDateUnassignedRemittance();

    List<Date> getGroupDateConfirmedRemittance(Long remittanceId, Long dispatchId);

    LinkedList<HashMap<String, Object>> getPendingOrderSync(IDistributor session);

    /**
     * One of the four counts that PersistenceController.getPending adds together.
     */
    Integer getPending(IDistributor session);

}
