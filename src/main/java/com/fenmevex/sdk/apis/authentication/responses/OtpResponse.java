/*
 * Exposes a user's phone and email on top of the Response status fields; getMobileNumber returns
 * the user_phone field.
 */
package com.fenmevex.sdk.apis.authentication.responses;

import com.fenmevex.sdk.apis.Response;

import java.io.Serializable;

public class OtpResponse extends Response implements Serializable {

    private String user_phone;
    public String user_email;

    public String getMobileNumber() {
        return user_phone;
    }

    public String getUserEmail() {
        return user_email;
    }
}
