package com.ixreria.model.response

import com.google.gson.annotations.SerializedName
import com.ixreria.api.model.BaseResponse

/**
 * otp is the authentication step as JSON text; MainViewModel parses it into [OTP]. Without it the
 * tokens come on the response itself.
 */
data class CloudAuthResponse(
    @SerializedName("userId")
    var userId: String? = null,
    @SerializedName("tokenId")
    var tokenId: String? = null,
    @SerializedName("accessToken")
    var accessToken: String? = null,
    @SerializedName("refreshToken")
    var refreshToken: String? = null,
    @SerializedName("otp")
    var otp: String? = null
) : BaseResponse() {

    /**
     * authType is one of AuthType's titles. For OTP, otpInfo names where each code went; for
     * NO_AUTHENTICATION, tokenInfo holds the tokens.
     */
    data class OTP(
        @SerializedName("auth_type")
        var authType: String? = null,
        @SerializedName("otp_info")
        var otpInfo: List<OtpInfo>? = null,
        @SerializedName("token_info")
        var tokenInfo: TokenInfo? = null
    )

    /**
     * otpType is one of OtpReceiver's titles; sentTo is the email address or phone number.
     */
    data class OtpInfo(
        @SerializedName("otp_type")
        var otpType: String? = null,
        @SerializedName("sent_to")
        var sentTo: String? = null
    )

    /**
     * expiresIn is kept as text; a number in the JSON is read as its string form.
     */
    data class TokenInfo(
        @SerializedName("access_token")
        var accessToken: String? = null,
        @SerializedName("refresh_token")
        var refreshToken: String? = null,
        @SerializedName("expires_in")
        var expiresIn: String? = null
    )
}
