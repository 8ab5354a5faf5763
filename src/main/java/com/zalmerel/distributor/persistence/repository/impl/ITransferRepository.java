/*
 * Adds transfer lookup by remittance id, plus String-keyed get and delete overloads, to the base
 * CRUD contract; a bare null key matches both overloads and needs a cast.
 */
package com.zalmerel.distributor.persistence.repository.impl;

import com.zalmerel.distributor.persistence.entities.ETransfer;

import java.util.List;

public interface ITransferRepository extends IBaseRepository<ETransfer> {

    List<ETransfer> getTransfer(Long remittanceId);

    ETransfer byPrimaryKey(String code);

    Boolean delete(String code);

}
