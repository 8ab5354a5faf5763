/*
 * Read-only view of a delivery order, covering the recipient's contact and address, several
 * workflow dates, location coordinates, state and sync flags, and stored voucher content in HTML
 * and JSON form. It links back to its distributor both as an EDistributor entity and as a raw Long
 * id.
 */
package com.zalmerel.distributor.persistence.impl;

import com.zalmerel.distributor.persistence.entities.EDistributor;

import java.util.Date;

/**
 * The Boolean and Date getters are boxed, so an implementation may return null when a flag or date
 * has never been set.
 */
public interface IOrder {

    EDistributor getDistributor();

    Long getDistributorId();

    String getName();

    String getPhone();

    String getMunicipalityName();

    String getProvinceName();

    String getCourrier();

    String getAddress();

    Long getObservationCount();

    Long getAction();

    Date getReview();

    Date getShipping();

    Date getShippingClient();

    Date getDispatch();

    Long getId();

    Boolean getOrderReposition();

    String getPartialOrders();

    Date getConfirmedShippingClient();

    String getConfirmedLat();

    String getConfirmedLng();

    String getNote();

    Long getState();

    Boolean getSync();

    String getValeHtml();

    String getLat();

    String getLng();

    String getValeJson();

    String getCi();

    Long getTransationID();

    Integer getIdDeliveryAddresses();

    Integer getDeliveryOrder();

    Integer getPaymentType();

    Boolean getObserved();

    Boolean getIncidence();
}
