/*
 * Gson model that carries one distributor id together with a list of delivery-address ids.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Addresses {
    @SerializedName("IdDeliveryAddresses")
    public List<Integer> deliveryAddresses;
    @SerializedName("IdDistributor")
    public Long distributor;
}
