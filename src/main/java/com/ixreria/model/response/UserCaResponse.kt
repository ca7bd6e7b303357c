package com.ixreria.model.response

import com.google.gson.annotations.SerializedName
import com.ixreria.api.model.BaseResponseCA

/**
 * The user's profile on the signing server; missing keys stay null.
 */
data class UserCaResponse(
    @SerializedName("user_name")
    var userName: String? = null,
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("mobile_number")
    var mobileNumber: String? = null
) : BaseResponseCA()
