package com.fenmevex.sdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entered code of the OTP verification, sent as an entry of otp_info.
 */
public class OTPVerifyInfo {

    @SerializedName("otp_type")
    private String otpType;
    @SerializedName("otp")
    private String otp;

    public OTPVerifyInfo(String otpType, String otp) {
        this.otpType = otpType;
        this.otp = otp;
    }
}
