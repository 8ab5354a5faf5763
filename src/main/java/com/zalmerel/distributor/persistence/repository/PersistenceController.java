/*
 * Builds one repository per entity kind around a single shared database controller and hands them
 * out through getters, so every caller of the same controller works with the same repository
 * instances. The constructor wires everything up front, since each repository receives the
 * database controller only when it is created and no method here replaces one afterwards.
 * getPending is the only method that combines repositories: it asks four of them for their pending
 * counts for one session and returns the sum.
 */
package com.zalmerel.distributor.persistence.repository;

import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.persistence.repository.impl.IAnnotationOrderRepository;
import com.zalmerel.distributor.persistence.repository.impl.IAnnotationRemittanceRepository;
import com.zalmerel.distributor.persistence.repository.impl.IBankRepository;
import com.zalmerel.distributor.persistence.repository.impl.IBankZalmerelRepository;
import com.zalmerel.distributor.persistence.repository.impl.IExpenseReportRepository;
import com.zalmerel.distributor.persistence.repository.impl.IOrderRepository;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.persistence.repository.impl.IRemittanceRepository;
import com.zalmerel.distributor.persistence.repository.impl.IRemittanceUserRepository;
import com.zalmerel.distributor.persistence.repository.impl.IServiceOrderRepository;
import com.zalmerel.distributor.persistence.repository.impl.ISessionRepository;
import com.zalmerel.distributor.persistence.repository.impl.ITransferRepository;
import com.zalmerel.distributor.persistence.repository.model.AnnotationOrderDataRepository;
import com.zalmerel.distributor.persistence.repository.model.AnnotationRemittanceDataRepository;
import com.zalmerel.distributor.persistence.repository.model.BankDataRepository;
import com.zalmerel.distributor.persistence.repository.model.BankZalmerelDataRepository;
import com.zalmerel.distributor.persistence.repository.model.ExpenseReportDataRepository;
import com.zalmerel.distributor.persistence.repository.model.OrderDataRepository;
import com.zalmerel.distributor.persistence.repository.model.RemittanceDataRepository;
import com.zalmerel.distributor.persistence.repository.model.RemittanceUserDataRepository;
import com.zalmerel.distributor.persistence.repository.model.ServiceOrderDataRepository;
import com.zalmerel.distributor.persistence.repository.model.SessionDataRepository;
import com.zalmerel.distributor.persistence.repository.model.TransferDataRepository;

/**
 * Holds exactly one instance of each repository; no method in this class reassigns any of the
 * repository fields after the constructor returns.
 */
public class PersistenceController implements IPersistenceController {
    /**
     * Kept only to pass into each repository during construction; no other method of this class
     * reads it.
     */
    private IDatabaseController database;

    //Repositorios
    private IAnnotationOrderRepository annotationOrderRepository;
    private IAnnotationRemittanceRepository annotationRemittanceRepository;
    private IBankRepository bankRepository;
    private IBankZalmerelRepository bankZalmerelRepository;
    private IExpenseReportRepository expenseReportRepository;
    private IOrderRepository orderRepository;
    private IRemittanceRepository remittanceRepository;
    private IRemittanceUserRepository remittanceUserRepository;
    private IServiceOrderRepository serviceOrderRepository;
    private ISessionRepository sessionRepository;
    private ITransferRepository transferRepository;

    /**
     * Stores the database controller without checking it and passes that same reference to all
     * eleven repositories, so they all work against one database controller. The repositories are
     * built eagerly, so an exception from any repository constructor propagates and no controller
     * is returned.
     */
    public PersistenceController(IDatabaseController database) {
        this.database = database;

        this.annotationOrderRepository = new AnnotationOrderDataRepository(this.database);
        this.annotationRemittanceRepository = new AnnotationRemittanceDataRepository(this.database);
        this.bankRepository = new BankDataRepository(this.database);
        this.bankZalmerelRepository = new BankZalmerelDataRepository(this.database);
        this.expenseReportRepository = new ExpenseReportDataRepository(this.database);
        this.orderRepository = new OrderDataRepository(this.database);
        this.remittanceRepository = new RemittanceDataRepository(this.database);
        this.remittanceUserRepository = new RemittanceUserDataRepository(this.database);
        this.serviceOrderRepository = new ServiceOrderDataRepository(this.database);
        this.sessionRepository = new SessionDataRepository(this.database);
        this.transferRepository = new TransferDataRepository(this.database);
    }


    /**
     * Each getter returns the stored instance rather than a new one, so repeated calls hand out
     * the same repository object, and any state it keeps is shared by all callers.
     */
    @Override
    public IAnnotationOrderRepository getAnnotationOrderRepository() {
        return this.annotationOrderRepository;
    }

    @Override
    public IAnnotationRemittanceRepository getAnnotationRemittanceRepository() {
        return this.annotationRemittanceRepository;
    }

    @Override
    public IBankRepository getBankRepository() {
        return this.bankRepository;
    }

    @Override
    public IBankZalmerelRepository getBankZalmerelRepository() {
        return this.bankZalmerelRepository;
    }

    @Override
    public IExpenseReportRepository getExpenseReportRepository() {
        return this.expenseReportRepository;
    }

    @Override
    public IOrderRepository getOrderRepository() {
        return this.orderRepository;
    }

    @Override
    public IRemittanceRepository getRemittanceRepository() {
        return this.remittanceRepository;
    }

    @Override
    public IRemittanceUserRepository getRemittanceUserRepository() {
        return this.remittanceUserRepository;
    }

    @Override
    public IServiceOrderRepository getServiceOrderRepository() {
        return this.serviceOrderRepository;
    }

    @Override
    public ISessionRepository getSessionRepository() {
        return this.sessionRepository;
    }

    @Override
    public ITransferRepository getTransferRepository() {
        return this.transferRepository;
    }


    /**
     * Asks the order, annotation order, annotation remittance and remittance repositories, in that
     * order, for their pending counts for the same session. The bank, transfer, session and other
     * repositories are not counted. It reads through the getters rather than the fields, so a
     * subclass overriding a getter changes which repository is asked.
     */
    @Override
    public Integer getPending(IDistributor session) {
        // Each count is an Integer that is unboxed for the addition below, so a null from any
        // repository throws a NullPointerException there rather than counting as zero.
        Integer orderCount = this.getOrderRepository().getPending(session);
        Integer annotationOrderCount = this.getAnnotationOrderRepository().getPending(session);
        Integer annotationRemittanceCount = this.getAnnotationRemittanceRepository().getPending(session);
        Integer remittanceCount = this.getRemittanceRepository().getPending(session);
        // Example: 3 orders, 1 annotation order, 0 annotation remittances and 2 remittances give 3
        // + 1 + 0 + 2 = 6. The addition is int arithmetic, so a total past Integer.MAX_VALUE wraps
        // to a negative number without any error.
        return orderCount + annotationOrderCount + annotationRemittanceCount + remittanceCount;
    }
}
