package com.zalmerel.distributor.persistence.entities;

import com.zalmerel.distributor.persistence.impl.IExpenseReport;

import java.util.Date;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;

/**
 * An expense entry recorded for a distributor.
 */
@Entity
public class EExpenseReport implements IExpenseReport {

    @Id
    @NotNull
    private String id;
    private Double amount;
    private String message;
    private Date date;
    private Long distributorId;

    @Generated
    public EExpenseReport(String id, Double amount, String message, Date date,
            Long distributorId) {
        this.id = id;
        this.amount = amount;
        this.message = message;
        this.date = date;
        this.distributorId = distributorId;
    }

    @Generated
    public EExpenseReport() {
    }

    @Override
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Double getAmount() {
        return this.amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getDistributorId() {
        return this.distributorId;
    }

    public void setDistributorId(Long distributorId) {
        this.distributorId = distributorId;
    }
}
