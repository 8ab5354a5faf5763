/*
 * Declares a single entry point that hands out one repository per entity kind and a combined
 * pending count for a session; PersistenceController implements it by building every repository
 * around one database controller.
 */
package com.zalmerel.distributor.persistence.repository.impl;

import com.zalmerel.distributor.persistence.impl.IDistributor;

public interface IPersistenceController {

    IAnnotationOrderRepository getAnnotationOrderRepository();

    IAnnotationRemittanceRepository getAnnotationRemittanceRepository();

    IBankRepository getBankRepository();

    IBankZalmerelRepository getBankZalmerelRepository();

    IExpenseReportRepository getExpenseReportRepository();

    IOrderRepository getOrderRepository();

    IRemittanceRepository getRemittanceRepository();

    IRemittanceUserRepository getRemittanceUserRepository();

    IServiceOrderRepository getServiceOrderRepository();

    ISessionRepository getSessionRepository();

    ITransferRepository getTransferRepository();

    /**
     * Implemented as the sum of the order, annotation order, annotation remittance and remittance
     * pending counts.
     */
    Integer getPending(IDistributor session);

}
