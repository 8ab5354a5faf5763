/*
 * Gson model of an app validation reply: an available version string, a message and an integer
 * status code.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class AppValidation {

    @SerializedName("AvailableVersion")
    public String AvailableVersion;

    @SerializedName("Message")
    public String Message;

    @SerializedName("StatusCode")
    public Integer StatusCode;

}
