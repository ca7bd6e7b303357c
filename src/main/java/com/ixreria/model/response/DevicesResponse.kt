package com.ixreria.model.response

import com.google.gson.annotations.SerializedName

/**
 * One entry of the server's list of the user's registered devices.
 */
data class DevicesResponse(
    @SerializedName("device_id")
    var deviceId: String? = null
)
