/*
 * Gson body carrying a device_token, with os_type defaulting to "ANDROID" unless set.
 */
package com.ixreria.model.request

import com.google.gson.annotations.SerializedName

data class RegisterFcmRequest(
    @SerializedName("device_token")
    var deviceToken: String = "",
    @SerializedName("os_type")
    var osType: String = "ANDROID"
)
