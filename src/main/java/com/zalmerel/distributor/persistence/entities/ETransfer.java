package com.zalmerel.distributor.persistence.entities;

import com.zalmerel.distributor.persistence.impl.ITransfer;

import java.util.Date;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;

/**
 * A balance transfer recorded for a distributor.
 */
@Entity
public class ETransfer implements ITransfer {

    @Id
    @NotNull
    private String id;
    private String email;
    private Date date;
    private String message;
    private Double balance;
    private Long distributorId;

    @Generated
    public ETransfer(String id, String email, Date date, String message,
            Double balance, Long distributorId) {
        this.id = id;
        this.email = email;
        this.date = date;
        this.message = message;
        this.balance = balance;
        this.distributorId = distributorId;
    }

    @Generated
    public ETransfer() {
    }

    @Override
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Double getBalance() {
        return this.balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Long getDistributorId() {
        return this.distributorId;
    }

    public void setDistributorId(Long distributorId) {
        this.distributorId = distributorId;
    }
}
