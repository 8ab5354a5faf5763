/*
 * Gson envelope pairing a security token with a body passed as a single string.
 */
package com.zalmerel.distributor.persistence.domain;

import com.google.gson.annotations.SerializedName;

public class SendBodyDTO {

    @SerializedName("TokenSecurity")
    public String TokenSecurity;

    @SerializedName("Body")
    public String Body;
}
