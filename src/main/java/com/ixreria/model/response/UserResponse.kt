package com.ixreria.model.response

import com.google.gson.annotations.SerializedName
import com.ixreria.api.model.BaseResponse

/**
 * The account's profile as the ca/ service keeps it; missing keys stay null.
 */
data class UserResponse(
    @SerializedName("userName")
    var userName: String? = null,
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("phoneNumber")
    var phoneNumber: String? = null
) : BaseResponse()
