/*
 * Holds one service order as plain mutable fields and exposes them through the IServiceOrder
 * getters, with a setter for each field. Every field is a boxed type or an object reference, so
 * any value may be null. The no-argument constructor leaves them all null, while the full
 * constructor fills them in declaration order.
 */
package com.zalmerel.distributor.persistence.entities;

import com.zalmerel.distributor.persistence.impl.IServiceOrder;

import java.util.Date;

public class EServiceOrder implements IServiceOrder {

    private Long id;
    
    private String fldServiceOrderID;
    
    private Double fulltotalcuc;
    
    private String fldPaymentNumber;
    
    private Double fldFee;
    
    private Double fldproviderconciliaAmount;
    
    private Double flddistamount;
    
    private Long fldRemittanceID;
    
    private Date fldRemittanceDateExecute;

    private Double fldRemittanceExchangeRate;

    private Date fldRemittanceDateCreated;

    private String fldTransactionID;

    /**
     * Arguments map one-to-one onto the fields in the same order. Five of them are Double, three
     * are String and two are Date, so swapping two arguments of the same type still compiles and
     * silently stores the wrong values.
     */
    public EServiceOrder(Long id, String fldServiceOrderID, Double fulltotalcuc,
                         String fldPaymentNumber, Double fldFee, Double fldproviderconciliaAmount,
                         Double flddistamount, Long fldRemittanceID, Date fldRemittanceDateExecute,
                         Double fldRemittanceExchangeRate, Date fldRemittanceDateCreated,
                         String fldTransactionID) {
        this.id = id;
        this.fldServiceOrderID = fldServiceOrderID;
        this.fulltotalcuc = fulltotalcuc;
        this.fldPaymentNumber = fldPaymentNumber;
        this.fldFee = fldFee;
        this.fldproviderconciliaAmount = fldproviderconciliaAmount;
        this.flddistamount = flddistamount;
        this.fldRemittanceID = fldRemittanceID;
        // Dates are stored by reference, not copied: a caller that later changes the Date object
        // also changes this order's value, and the getters hand out that same object.
        this.fldRemittanceDateExecute = fldRemittanceDateExecute;
        this.fldRemittanceExchangeRate = fldRemittanceExchangeRate;
        this.fldRemittanceDateCreated = fldRemittanceDateCreated;
        this.fldTransactionID = fldTransactionID;
    }

    /**
     * Leaves every field null, so the object can be filled through the setters.
     */
    public EServiceOrder() {
    }

    @Override
    public String getFldServiceOrderID() {
        return fldServiceOrderID;
    }

    public void setFldServiceOrderID(String fldServiceOrderID) {
        this.fldServiceOrderID = fldServiceOrderID;
    }

    @Override
    public Double getFulltotalcuc() {
        return fulltotalcuc;
    }

    public void setFulltotalcuc(Double fulltotalcuc) {
        this.fulltotalcuc = fulltotalcuc;
    }

    @Override
    public String getFldPaymentNumber() {
        return fldPaymentNumber;
    }

    public void setFldPaymentNumber(String fldPaymentNumber) {
        this.fldPaymentNumber = fldPaymentNumber;
    }

    @Override
    public Double getFldFee() {
        return fldFee;
    }

    public void setFldFee(Double fldFee) {
        this.fldFee = fldFee;
    }

    @Override
    public Double getFldproviderconciliaAmount() {
        return fldproviderconciliaAmount;
    }

    public void setFldproviderconciliaAmount(Double fldproviderconciliaAmount) {
        this.fldproviderconciliaAmount = fldproviderconciliaAmount;
    }

    @Override
    public Double getFlddistamount() {
        return flddistamount;
    }

    public void setFlddistamount(Double flddistamount) {
        this.flddistamount = flddistamount;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getFldRemittanceID() {
        return fldRemittanceID;
    }

    public void setFldRemittanceID(Long fldRemittanceID) {
        this.fldRemittanceID = fldRemittanceID;
    }

    @Override
    public Date getFldRemittanceDateExecute() {
        return fldRemittanceDateExecute;
    }

    /**
     * Stores the given Date reference as it is, so null clears the value.
     */
    public void setFldRemittanceDateExecute(Date fldRemittanceDateExecute) {
        this.fldRemittanceDateExecute = fldRemittanceDateExecute;
    }

    @Override
    public Double getFldRemittanceExchangeRate() {
        return fldRemittanceExchangeRate;
    }

    public void setFldRemittanceExchangeRate(Double fldRemittanceExchangeRate) {
        this.fldRemittanceExchangeRate = fldRemittanceExchangeRate;
    }

    @Override
    public Date getFldRemittanceDateCreated() {
        return fldRemittanceDateCreated;
    }

    public void setFldRemittanceDateCreated(Date fldRemittanceDateCreated) {
        this.fldRemittanceDateCreated = fldRemittanceDateCreated;
    }

    @Override
    public String getFldTransactionID() {
        return fldTransactionID;
    }

    public void setFldTransactionID(String fldTransactionID) {
        this.fldTransactionID = fldTransactionID;
    }
}
