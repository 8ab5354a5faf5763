/*
 * Gson model of a photo confirmation for a transaction and a distributor: confirmation date, a
 * numeric date, the photo, string coordinates and the delivery voucher.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PhotoConfirm {
    /**
     * Both a Date and a Long date are carried, and each is filled independently.
     */
    @SerializedName("confirmationDate")
    public Date confirmationDate;

    @SerializedName("date")
    public Long date;

    @SerializedName("photo")
    public String photo;

    @SerializedName("latitude")
    public String latitude;

    @SerializedName("longitude")
    public String longitude;

    @SerializedName("fldTransaction")
    public Long fldTransaction;

    @SerializedName("fldiddistribuidor")
    public Long fldiddistribuidor;

    @SerializedName("vale_entrega")
    public String vale_entrega;
}
