/*
 * Gson model of a delivery voucher: recipient name, alternate name, ci, address and phones, sender
 * name, order and sales order numbers, approval and purchase dates as strings, site URL,
 * participants, contact email, phone and WhatsApp, delivery flags, a message and products grouped
 * by provider.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeliveryVoucherJSON {

    @SerializedName("DestAddress")
    public String DestAddress;

    @SerializedName("DestAlterName")
    public String DestAlterName;

    @SerializedName("DestCI")
    public String DestCI;

    @SerializedName("DestCellPhone")
    public String DestCellPhone;

    @SerializedName("DestName")
    public String DestName;

    @SerializedName("DestPhone")
    public String DestPhone;

    @SerializedName("DestWorkPhone")
    public String DestWorkPhone;

    /**
     * Boxed Booleans here and on PartialDelivery stay null when the key is absent.
     */
    @SerializedName("ExpressDelivery")
    public Boolean ExpressDelivery;

    @SerializedName("Message")
    public String Message;

    @SerializedName("OrderNo")
    public String OrderNo;

    @SerializedName("AprovalDate")
    public String AprovalDate;

    @SerializedName("BuyDate")
    public String BuyDate;

    @SerializedName("PartialDelivery")
    public Boolean PartialDelivery;

    @SerializedName("Participants")
    public String Participants;

    @SerializedName("RemName")
    public String RemName;

    @SerializedName("SalesOrderNumber")
    public String SalesOrderNumber;

    @SerializedName("SiteUrl")
    public String SiteUrl;

    @SerializedName("contactEmail")
    public String contactEmail;

    @SerializedName("contactPhone")
    public String contactPhone;

    @SerializedName("contactWhatsapp")
    public String contactWhatsapp;

    /**
     * Primitive boolean, so an absent key reads as false rather than null.
     */
    @SerializedName("orderReposition")
    public boolean orderReposition;

    /**
     * Each element groups products under one provider, using the ProviderProduct mapping.
     */
    @SerializedName("ProviderProducts")
    public List<ProviderProduct> providerProduct;



}
