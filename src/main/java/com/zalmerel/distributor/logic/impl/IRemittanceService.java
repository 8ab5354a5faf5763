/*
 * Remittance calls: listing a user's remittances, fetching those assigned to a user in two
 * variants, listing unassigned ones, confirming one, selecting and releasing lists of remittance
 * ids, and querying confirmed ones between two dates given as strings. Results arrive through the
 * IApplicationCallback argument, and request errors go through the inherited processRequestError.
 */
package com.zalmerel.distributor.logic.impl;

import com.zalmerel.distributor.persistence.domain.ConfirmRemittance;

import java.util.List;

public interface IRemittanceService extends IBaseServices {

    void getRemittancesUserService(IApplicationCallback callback, String str);

    void assignedRemittanceService(IApplicationCallback callback, String str, Long userId);

    void assignedRemittanceZalmerelService(IApplicationCallback callback, String str, Long userId);

    void remittancesUnassignedService(IApplicationCallback callback, String str);

    void remittanceConfirmedService(IApplicationCallback callback, String str, Long userId, ConfirmRemittance confirmRemittance);

    void remittancesSelectedService(IApplicationCallback callback, String str, Long userId, List<String> remittanceList);

    /**
     * Unlike the other methods here, this takes the user id as a String rather than a Long.
     */
    void remittancesReleaseService(IApplicationCallback callback, String str, String userId, List<String> remittanceIds);

    void remittancesConfirmedByRangeService(IApplicationCallback callback, String str, String dateFrom, String dateTo, Long userId);

}
