/*
 * Gson model of one bank operation entry: amount, creation time, email, message, integer operation
 * type and user.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class BankOperation {

    @SerializedName("Amount")
    public Double amount;

    /**
     * The reading Gson instance's date format decides which strings parse here.
     */
    @SerializedName("Created")
    public Date created;

    @SerializedName("Email")
    public String email;

    @SerializedName("Mmessage")
    public String message;

    @SerializedName("Operation_type")
    public Integer operationType;

    @SerializedName("User")
    public String user;
}
