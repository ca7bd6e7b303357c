/*
 * Gson body sending a tokenId, with platform defaulting to lowercase "android".
 */
package com.ixreria.model.request

import com.google.gson.annotations.SerializedName

data class TokenIdRequest(
    @SerializedName("tokenId")
    var tokenId: String = "",
    @SerializedName("platform")
    var platform: String = "android"
)
