/*
 * Holds the decoded body of an OTP authentication reply. Gson fills auth_type and a list of
 * otp_info entries through the SerializedName keys, and each entry gives an OTP type and where it
 * was sent. The status fields come from the Response parent.
 */
package com.fenmevex.sdk.apis.authentication.responses;

import com.google.gson.annotations.SerializedName;
import com.fenmevex.sdk.apis.Response;

import java.util.ArrayList;

public class OTPAuthResponse extends Response {

    /**
     * One otp_info element, whose public fields Gson binds through the JSON keys below; the
     * getters and setters read and write those same fields.
     */
    public static class OtpInfo {

        @SerializedName("otp_type")
        public String otpType;
        @SerializedName("sent_to")
        public String sentTo;

        public String getOtpType() {
            return otpType;
        }

        public void setOtpType(String otpType) {
            this.otpType = otpType;
        }

        public String getSentTo() {
            return sentTo;
        }

        public void setSentTo(String sentTo) {
            this.sentTo = sentTo;
        }
    }

    @SerializedName("auth_type")
    private String authType;

    /**
     * Stays null when the reply has no otp_info key, because Gson leaves absent fields at their
     * default.
     */
    @SerializedName("otp_info")
    private ArrayList<OtpInfo> listOtpInfo;

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public void setListOtpInfo(ArrayList<OtpInfo> listOtpInfo) {
        this.listOtpInfo = listOtpInfo;
    }

    public ArrayList<OtpInfo> getListOtpInfo() {
        return listOtpInfo;
    }
}
