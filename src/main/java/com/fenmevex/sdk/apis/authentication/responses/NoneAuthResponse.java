package com.fenmevex.sdk.apis.authentication.responses;

import com.google.gson.annotations.SerializedName;
import com.fenmevex.sdk.apis.Response;

/**
 * Enrolment reply whose auth_type is NO_AUTHENTICATION: the user's tokens come at once in
 * token_info.
 */
public class NoneAuthResponse extends Response {

    @SerializedName("token_info")
    private AuthenticationResponse tokenInfo;

    public AuthenticationResponse getTokenInfo() {
        return tokenInfo;
    }
}
