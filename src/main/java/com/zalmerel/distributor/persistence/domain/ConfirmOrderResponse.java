/*
 * Gson model carrying a distributor id, a transaction id, the current status from estado_actual
 * and an answer text from respuesta.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class ConfirmOrderResponse {
    @SerializedName("iddistributor")
    public Long IdDistributor;

    @SerializedName("idtransaction")
    public Long IdTransaction;

    @SerializedName("estado_actual")
    public Integer Status;

    @SerializedName("respuesta")
    public String answer;
}
