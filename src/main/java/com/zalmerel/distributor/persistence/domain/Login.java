/*
 * Gson model of a token login reply: access token, type and lifetime, user name, and distributor,
 * pool and remittance ids.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class Login {
    @SerializedName("access_token")
    public String token;

    @SerializedName("distributor")
    public Long distributorID;

    @SerializedName("expires_in")
    public Long expires_in;

    @SerializedName("token_type")
    public String tokenType;

    @SerializedName("userName")
    public String username;

    /**
     * These keys begin with a dot, which no Java identifier can, so SerializedName is required;
     * both stamps stay strings.
     */
    @SerializedName(".expires")
    public String expires;

    @SerializedName(".issued")
    public String issued;

    @SerializedName("IdRemittanceDistributorsPool")
    public Long poolID;

    @SerializedName("remittanceDistributor")
    public Long remittanceID;

}
