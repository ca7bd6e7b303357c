/*
 * Gson body pairing userName, newPassword and otp; each field is nullable and starts null.
 */
package com.ixreria.model.request

import com.google.gson.annotations.SerializedName

data class SetPasswordRequest(
    @SerializedName("userName")
    var userName: String? = null,
    @SerializedName("newPassword")
    var newPassword: String? = null,
    @SerializedName("otp")
    var otp: String? = null,
)
