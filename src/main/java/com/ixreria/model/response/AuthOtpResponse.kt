/*
 * Gson-mapped reply with access and refresh tokens read from snake_case keys, each defaulting to
 * empty.
 */
package com.ixreria.model.response

import com.google.gson.annotations.SerializedName
import com.ixreria.api.model.BaseResponse

data class AuthOtpResponse(
    @SerializedName("access_token")
    var accessToken: String = "",
    @SerializedName("refresh_token")
    var refreshToken: String = ""
) : BaseResponse()
