/*
 * Gson model of a chosen remittance: service order id, payment date, remittance id and a status
 * kept as free text.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SelectedRemittance {

    @SerializedName("fldServiceOrderId")
    public String fldServiceOrderId;

    @SerializedName("fldPaymentDate")
    public Date fldPaymentDate;

    @SerializedName("fldRemittanceID")
    public Long fldRemittanceID;

    @SerializedName("status")
    public String status;
}
