/*
 * Gson model of one payment record: currency, payment date and number, initial, final and base
 * amounts, a review note, an integer type and a provider id, plus nested service order lines.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class BankZalmerel {

    @SerializedName("fldCurrencyID")
    public String currency;

    @SerializedName("fldPaymentDate")
    public Date paymentDate;

    @SerializedName("fldPaymentNumber")
    public String fldPaymentNumber;

    @SerializedName("fldPaymentAmount")
    public Double paymentAmount;  /* Monto del pago */

    @SerializedName("fldPaymentFinalAmount")
    public Double paymentFinal;  /* Monto final del pago */

    @SerializedName("fldPaymentInitialAmount")
    public Double paymentInitialAmount;

    @SerializedName("fldPaymentReview")
    public String paymentReview; /* Observación del pago */

    @SerializedName("fldPaymentType")
    public Integer paymentType;

    /**
     * Filled from the JSON key for the provider id.
     */
    @SerializedName("fldProviderID")
    public Long remittanceDistributor;

    /**
     * Each element is parsed with the field mapping of ServicesOrders; a missing key leaves this
     * list null, not empty.
     */
    @SerializedName("servicesOrders")
    public List<ServicesOrders> servicesOrders;
}
