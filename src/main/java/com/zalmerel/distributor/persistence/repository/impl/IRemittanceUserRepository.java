/*
 * Adds to the base CRUD contract a deleteAll that takes no filter.
 */
package com.zalmerel.distributor.persistence.repository.impl;

import com.zalmerel.distributor.persistence.entities.ERemittancesUser;

public interface IRemittanceUserRepository extends IBaseRepository<ERemittancesUser> {


    void deleteAll();

}
