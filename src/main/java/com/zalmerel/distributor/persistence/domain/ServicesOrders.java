/*
 * Each instance maps one element of the servicesOrders array, holding string ids, Double amounts
 * and Date stamps; absent keys leave fields null.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Service order line inside BankZalmerel, with amounts, fee, exchange rate and dates as parsed by
 * Gson.
 */
public class ServicesOrders {

    @SerializedName("fldTransactionID")
    public String fldTransactionID;

    @SerializedName("flddistamount")
    public Double flddistamount;

    /**
     * Kept as a Double, so arithmetic with this rate carries binary floating-point rounding.
     */
    @SerializedName("fldRemittanceExchangeRate")
    public Double fldRemittanceExchangeRate;

    @SerializedName("fldPaymentNumber")
    public String fldPaymentNumber;

    /**
     * This date and the creation date below depend on the reading Gson instance's date format.
     */
    @SerializedName("fldRemittanceDateExecute")
    public Date fldRemittanceDateExecute;

    @SerializedName("fldRemittanceDateCreated")
    public Date fldRemittanceDateCreated;

    @SerializedName("fldFee")
    public Double fldFee;

    @SerializedName("fulltotalcuc")
    public Double fulltotalcuc;

    @SerializedName("fldproviderconciliaAmount")
    public Double fldproviderconciliaAmount;

    /**
     * This id is a string, while fldRemittanceID below is numeric.
     */
    @SerializedName("fldServiceOrderID")
    public String fldServiceOrderID;

    @SerializedName("fldRemittanceID")
    public Long fldRemittanceID;

}
