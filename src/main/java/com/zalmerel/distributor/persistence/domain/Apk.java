/*
 * Gson model of an APK entry: metadata strings plus a numeric size, each read from its own JSON
 * key.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class Apk {
    @SerializedName("category")
    public String category;

    @SerializedName("date")
    public String date;

    @SerializedName("features")
    public String features;

    @SerializedName("file")
    public String file;

    @SerializedName("name")
    public String name;

    /**
     * Boxed Long, so it stays null when the key is absent.
     */
    @SerializedName("size")
    public Long size;

    @SerializedName("url")
    public String url;

    @SerializedName("version")
    public String version;

}
