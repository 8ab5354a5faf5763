/*
 * Declares bank operation queries on top of the base CRUD contract: by user and date range, by
 * remittance number, the latest entry, and a balance per bank.
 */
package com.zalmerel.distributor.persistence.repository.impl;

import com.zalmerel.distributor.persistence.entities.EBank;

import java.util.Date;
import java.util.List;

public interface IBankRepository extends IBaseRepository<EBank> {

    /**
     * The end date comes before the start date in the parameter list; both are Date, so arguments
     * passed start-first compile and are silently swapped.
     */
    List<EBank> getBankOperations(String user, Date dateEnd, Date dateStart);

    List<EBank> getAllBankOperation(String remittanceNumber);

    void delAllBankOperation(String remittanceNumber);

    EBank getLastBank();

    EBank getLastBankByRemittance(Long userId, Integer status);

    Double getLocalRemainingBalance(String bank);

}
