/*
 * Read-only view of a remittance, holding distributor and provider ids, recipient contact and
 * address fields, amount, status, dates and a sync flag.
 */
package com.zalmerel.distributor.persistence.impl;

import com.zalmerel.distributor.persistence.entities.EDistributor;

import java.util.Date;

public interface IRemittance {

    Long getDistributorId();

    Long getProviderId();

    Long getRemittanceID();

    Date getDelivery();

    String getClientName();

    String getRecipientName();

    String getRecipientPhone();

    String getRecipientAddress();

    String getRecipientProvince();

    String getRecipientLocality();

    String getServiceOrderId();

    /**
     * The distributor is exposed both as the EDistributor entity here and as the raw id from
     * getDistributorId.
     */
    EDistributor getDistributor();

    Double getAmount();

    Date getCreated();

    Long getStatus();

    Date getSelected();

    Boolean getSync();
}
