/*
 * Adds to the base CRUD contract a per-user expense report list, plus String-keyed get and delete
 * overloads beside the inherited Long-keyed ones.
 */
package com.zalmerel.distributor.persistence.repository.impl;

import com.zalmerel.distributor.persistence.entities.EExpenseReport;

import java.util.List;

public interface IExpenseReportRepository extends IBaseRepository<EExpenseReport> {

    List<EExpenseReport> getExpenseReport(Long userId);

    EExpenseReport byPrimaryKey(String code);

    Boolean delete(String code);

}
