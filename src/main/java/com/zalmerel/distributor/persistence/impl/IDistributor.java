/*
 * Read-only view of a distributor record, with contact and location strings, token fields and
 * balance values. It also exposes the distributor's orders and remittances as lists of the EOrder
 * and ERemittance entity types, so implementations are tied to those persistence entities.
 */
package com.zalmerel.distributor.persistence.impl;

import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.entities.ERemittance;

import java.util.Date;
import java.util.List;

/**
 * Every accessor returns a boxed type or a list, so callers should be ready for null from any
 * getter.
 */
public interface IDistributor {

    Long getId();

    String getName();

    String getEmail();

    String getPhoto();

    String getPhone();

    String getInfo();

    String getAddress();

    List<EOrder> getOrders();

    List<ERemittance> getRemittances();

    Long getRemittanceDistributor();

    Long getExpired();

    String getToken();

    String getTokenType();

    String getLat();

    String getLng();

    Date getSyncLastDate();

    Long getDistributor();

    Long getRemittanceDistributorsPool();

    Double getSaldoActual();

    Double getSaldoAEntrega();

    Double getSaldoRestante();

    Integer getStatuSaldoInicial();

    Boolean getSession();


}
