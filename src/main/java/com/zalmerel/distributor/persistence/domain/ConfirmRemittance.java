/*
 * Gson model with a photo, a posted date-time and a service order id, all kept as strings.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class ConfirmRemittance {

    @SerializedName("Photo")
    public String Photo;

    @SerializedName("PostedDatetime")
    public String PostedDatetime;

    @SerializedName("ServiceOrderId")
    public String ServiceOrderId;
}
