/*
 * Gson model of a result: an error code and message plus the summary entries read from the resume
 * key.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DResultSummary {

    @SerializedName("error_code")
    public Integer error_code;

    @SerializedName("error_message")
    public String error_message;

    @SerializedName("resume")
    public List<DSummary> summary;

}
