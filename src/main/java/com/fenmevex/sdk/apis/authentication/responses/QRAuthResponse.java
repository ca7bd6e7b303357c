package com.fenmevex.sdk.apis.authentication.responses;

import com.google.gson.annotations.SerializedName;
import com.fenmevex.sdk.apis.Response;

/**
 * Enrolment reply whose auth_type is QR_CODE: the user goes on by scanning a QR code.
 * GenerateLoginAuthentication also reads every typed reply as this class first to get its type.
 */
public class QRAuthResponse extends Response {

    @SerializedName("auth_type")
    private String authType;

    public String getAuthType() {
        return authType;
    }
}
