/*
 * Holds the eleven values of one stored payment, exposing them through the IBankZalmerel getters
 * plus plain setters. EBankZalmerelDao builds instances with the full constructor when it reads
 * rows. It calls the getters when it binds insert or update statements, so the field order here is
 * tied to the DAO's column indexes. The no-argument constructor prepares a new, unsaved payment
 * with a random key and placeholder values.
 */
package com.zalmerel.distributor.persistence.entities;

import com.zalmerel.distributor.persistence.impl.IBankZalmerel;

import java.util.Date;
import java.util.UUID;

/**
 * Plain holder for one payment row of the EBANK_ZALMEREL table; every field is a boxed type, so null
 * is a legal value and is stored as SQL NULL by the DAO.
 */
public class EBankZalmerel implements IBankZalmerel {
    /**
     * Primary key of the row, stored in a TEXT NOT NULL column, so it must be non-null whenever
     * the entity is saved.
     */
    private String id;
    private Long remittanceDistributor;
    private Integer paymentType;
    private String paymentReview;
    private Double paymentInitialAmount;
    private Double paymentFee;
    private Double paymentAmount;
    private String currency;
    /**
     * Persisted as epoch milliseconds in an INTEGER column, so only millisecond precision survives
     * a save and reload.
     */
    private Date paymentDate;
    private Double paymentFinal;
    private String fldPaymentNumber;

    /**
     * Full constructor used by the DAO when reading a row; argument order must match the column
     * indexes 0 to 10 in EBankZalmerelDao.Properties.
     */
    public EBankZalmerel(String id, Long remittanceDistributor, Integer paymentType,
                      String paymentReview, Double paymentInitialAmount, Double paymentFee,
                      Double paymentAmount, String currency, Date paymentDate,
                      Double paymentFinal, String fldPaymentNumber) {
        this.id = id;
        this.remittanceDistributor = remittanceDistributor;
        this.paymentType = paymentType;
        this.paymentReview = paymentReview;
        this.paymentInitialAmount = paymentInitialAmount;
        this.paymentFee = paymentFee;
        this.paymentAmount = paymentAmount;
        this.currency = currency;
        this.paymentDate = paymentDate;
        this.paymentFinal = paymentFinal;
        this.fldPaymentNumber = fldPaymentNumber;
    }

    /**
     * Fills placeholders: -1 for the distributor and type, empty strings and 0.0 amounts
     * elsewhere. paymentFinal and fldPaymentNumber are not assigned and stay null, which the DAO
     * writes as SQL NULL.
     */
    public EBankZalmerel() {
        // A random UUID in its 36-character text form gives every new instance a key before it is
        // saved, so the DAO's hasKey is already true for it.
        this.id = UUID.randomUUID().toString();
        this.remittanceDistributor = -1L;
        this.paymentType = -1;
        this.paymentReview = "";
        this.paymentInitialAmount = 0.0;
        this.paymentFee = 0.0;
        this.paymentAmount = 0.0;
        this.currency = "";
        // Captures the creation instant, not a payment time supplied by the caller.
        this.paymentDate = new Date();
    }

    @Override
    public String getId() {
        return this.id;
    }

    /**
     * Because the id is the DAO's key, replacing it after a save makes later updates and deletes
     * address a different row.
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Long getRemittanceDistributor() {
        return this.remittanceDistributor;
    }

    public void setRemittanceDistributor(Long remittanceDistributor) {
        this.remittanceDistributor = remittanceDistributor;
    }

    @Override
    public Integer getPaymentType() {
        return this.paymentType;
    }

    public void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }

    @Override
    public String getPaymentReview() {
        return this.paymentReview;
    }

    public void setPaymentReview(String paymentReview) {
        this.paymentReview = paymentReview;
    }

    @Override
    public Double getPaymentInitialAmount() {
        return this.paymentInitialAmount;
    }

    public void setPaymentInitialAmount(Double paymentInitialAmount) {
        this.paymentInitialAmount = paymentInitialAmount;
    }

    @Override
    public Double getPaymentFee() {
        return this.paymentFee;
    }

    public void setPaymentFee(Double paymentFee) {
        this.paymentFee = paymentFee;
    }

    @Override
    public Double getPaymentAmount() {
        return this.paymentAmount;
    }

    public void setPaymentAmount(Double paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    @Override
    public String getCurrency() {
        return this.currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public Date getPaymentDate() {
        return this.paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    @Override
    public Double getPaymentFinal() {
        return this.paymentFinal;
    }

    public void setPaymentFinal(Double paymentFinal) {
        this.paymentFinal = paymentFinal;
    }

    @Override
    public String getFldPaymentNumber() {
        return this.fldPaymentNumber;
    }

    public void setFldPaymentNumber(String fldPaymentNumber) {
        this.fldPaymentNumber = fldPaymentNumber;
    }


}
