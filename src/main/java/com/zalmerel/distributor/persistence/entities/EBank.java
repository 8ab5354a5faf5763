package com.zalmerel.distributor.persistence.entities;

import com.zalmerel.distributor.persistence.impl.IBank;

import java.util.Date;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * One operation on the distributor's bank balance: the amount moved and the balance before and
 * after it.
 */
@Entity
public class EBank implements IBank {

    @Id(autoincrement = true)
    private Long id;
    private Double amount;
    private Double startAmount;
    private Double endAmount;
    private String message;
    private Date created;
    private String email;
    private String user;
    private Integer operationType;
    private Long remittanceId;
    private Integer type;
    private Integer sync;

    @Generated
    public EBank(Long id, Double amount, Double startAmount, Double endAmount,
            String message, Date created, String email, String user,
            Integer operationType, Long remittanceId, Integer type,
            Integer sync) {
        this.id = id;
        this.amount = amount;
        this.startAmount = startAmount;
        this.endAmount = endAmount;
        this.message = message;
        this.created = created;
        this.email = email;
        this.user = user;
        this.operationType = operationType;
        this.remittanceId = remittanceId;
        this.type = type;
        this.sync = sync;
    }

    @Generated
    public EBank() {
    }

    @Override
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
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
    public Double getStartAmount() {
        return this.startAmount;
    }

    public void setStartAmount(Double startAmount) {
        this.startAmount = startAmount;
    }

    @Override
    public Double getEndAmount() {
        return this.endAmount;
    }

    public void setEndAmount(Double endAmount) {
        this.endAmount = endAmount;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Date getCreated() {
        return this.created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    @Override
    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getUser() {
        return this.user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public Integer getOperationType() {
        return this.operationType;
    }

    public void setOperationType(Integer operationType) {
        this.operationType = operationType;
    }

    @Override
    public Long getRemittanceId() {
        return this.remittanceId;
    }

    public void setRemittanceId(Long remittanceId) {
        this.remittanceId = remittanceId;
    }

    @Override
    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSync() {
        return this.sync;
    }

    public void setSync(Integer sync) {
        this.sync = sync;
    }
}
