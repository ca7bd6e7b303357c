/*
 * Gson-mapped reply on BaseResponse holding a tokenId that may be null.
 */
package com.ixreria.model.response

import com.google.gson.annotations.SerializedName
import com.ixreria.api.model.BaseResponse

data class ChangePasswordResponse(
    @SerializedName("tokenId")
    var tokenId: String? = null
) : BaseResponse()
