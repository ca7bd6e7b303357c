/*
 * Gson body carrying a tokenId along with platform, deviceId, token, refreshToken and expiredIn.
 */
package com.ixreria.model.request

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and starts null; expiredIn is held as a String, not a number.
 */
data class UpdateTokenRequest(
    @SerializedName("tokenId")
    var tokenId: String? = null,
    @SerializedName("platform")
    var platform: String? = null,
    @SerializedName("deviceId")
    var deviceId: String? = null,
    @SerializedName("token")
    var token: String? = null,
    @SerializedName("refreshToken")
    var refreshToken: String? = null,
    @SerializedName("expiredIn")
    var expiredIn: String? = null,
)
