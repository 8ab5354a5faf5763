/*
 * Declares queries for EBankZalmerel entities: operations by distributor id within a date range or
 * by remittance number, plus String-keyed get and delete.
 */
package com.zalmerel.distributor.persistence.repository.impl;

import com.zalmerel.distributor.persistence.entities.EBankZalmerel;

import java.util.Date;
import java.util.List;

public interface IBankZalmerelRepository extends IBaseRepository<EBankZalmerel> {

    /**
     * Takes dateEnd before dateStart, the same order as IBankRepository.getBankOperations.
     */
    List<EBankZalmerel> getBankZalmerelOperations(String remittanceDistributorId, Date dateEnd, Date dateStart);

    List<EBankZalmerel> getBankZalmerelOperations(String remittanceNumber);

    EBankZalmerel byPrimaryKey(String code);

    Boolean delete(String code);

}
