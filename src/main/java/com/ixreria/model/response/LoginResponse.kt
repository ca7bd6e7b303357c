package com.ixreria.model.response

import com.google.gson.annotations.SerializedName
import com.ixreria.api.model.BaseResponse

/**
 * authChanged 0 means the password must be changed before the main screen; a missing key
 * counts as 1.
 */
data class LoginResponse(
    @SerializedName("tokenId")
    var tokenId: String? = null,
    @SerializedName("authChanged")
    var authChanged: Int = 1
) : BaseResponse()
