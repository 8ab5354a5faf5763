/*
 * Gson model of an audio entry with an id, a description and a path, all strings.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class Audio {
    @SerializedName("description")
    public String Description;

    @SerializedName("id")
    public String Id;

    @SerializedName("path")
    public String Path;
}
