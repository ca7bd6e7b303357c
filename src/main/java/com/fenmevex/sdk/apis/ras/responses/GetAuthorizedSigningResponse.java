package com.fenmevex.sdk.apis.ras.responses;

import com.google.gson.annotations.SerializedName;
import com.fenmevex.sdk.apis.Response;

/**
 * The pending authorisation request: the Base64 AuthorisationData XML, the hash algorithm to sign
 * it with and the transaction ID that names it in the PUT and DELETE calls. No request means none
 * is pending.
 */
public class GetAuthorizedSigningResponse extends Response {

    private String request;
    @SerializedName("hash_algorithm")
    private String hashAlgorithm;
    @SerializedName("transaction_id")
    private String transactionID;

    public String getRequest() {
        return request;
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    public String getTransactionID() {
        return transactionID;
    }
}
