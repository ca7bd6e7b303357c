/*
 * Gson request body sending a token id, the current and new passwords, and an OTP.
 */
package com.ixreria.model.request

import com.google.gson.annotations.SerializedName

/**
 * Only the OTP may be null; the other fields default to empty strings.
 */
data class ChangePasswordOtpRequest(
    @SerializedName("tokenId")
    var tokenId: String = "",

    @SerializedName("newPassword")
    var newPassword: String = "",

    @SerializedName("otp")
    var otp: String? = null,

    @SerializedName("password")
    var password: String = ""

)
