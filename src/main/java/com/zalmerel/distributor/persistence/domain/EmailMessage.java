/*
 * Gson model of an email message with a title and a body.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class EmailMessage {
    @SerializedName("body")
    public String body;
    @SerializedName("title")
    public String title;
}
