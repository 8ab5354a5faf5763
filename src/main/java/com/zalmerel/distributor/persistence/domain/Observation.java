/*
 * Gson model of an observation on a transaction: distributor and transaction ids, modification
 * time, text, user, a reply and an id.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class Observation {

    /**
     * Reads either key casing, as does IdTransaction below, but Gson writes only the first name.
     */
    @SerializedName(value = "IdDistributor", alternate = "iddistributor")
    public Long IdDistributor;

    @SerializedName("ModificationDate")
    public Long ModificationDate;

    @SerializedName("Observation")
    public String Observation;

    @SerializedName(value = "IdTransaction", alternate = "idtransaction")
    public Long IdTransaction;

    @SerializedName("User")
    public String User;

    @SerializedName("respuesta")
    public String respuesta;

    @SerializedName("idobserrvation")
    public Long idobserrvation;
}
