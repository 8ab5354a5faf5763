/*
 * Gson model of one remittance: service order id, state and its change date, amount, creation,
 * execution and payment dates, remittance and provider ids, and the recipient and client names,
 * phone, address, province and locality.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Remittance {

    /**
     * fldServiceOrderID here and fldServiceOrderId below are separate keys that differ only in
     * case, and each fills its own field.
     */
    @SerializedName("fldServiceOrderID")
    public String fldServiceOrderID;

    /**
     * Every Date field is parsed with the date format of the Gson instance that reads it.
     */
    @SerializedName("fldServiceOrderStateChangeDate")
    public Date stateChangeDate;

    @SerializedName("fldRemittanceAmount")
    public Double fldRemittanceAmount;

    @SerializedName("fldRemittanceDateExecute")
    public Date dateExecute;

    @SerializedName("fldRemittanceID")
    public Long fldRemittanceID;

    @SerializedName("fldServiceOrderStateID")
    public Integer stateId;

    @SerializedName("fldRecipientPhone")
    public String fldRecipientPhone;

    @SerializedName("fldClientLastName")
    public String fldClientLastName;

    @SerializedName("fldClientFirstName")
    public String fldClientFirstName;

    @SerializedName("fldServiceOrderId")
    public String fldServiceOrderId;

    @SerializedName("fldRecipientAddress")
    public String fldRecipientAddress;

    @SerializedName("fldProvinceName_Spa")
    public String fldProvinceNameSpa;

    @SerializedName("fldLocalityName_Spa")
    public String fldLocalityNameSpa;

    @SerializedName("ProviderId")
    public Long ProviderId;

    @SerializedName("fldPaymentDate")
    public Date fldPaymentDate;

    @SerializedName("RemittanceDateCreated")
    public Date RemittanceDateCreated;

    @SerializedName("fldRecipientName")
    public String fldRecipientName;
}
