package com.ixreria.model.response

import com.google.gson.annotations.SerializedName
import com.ixreria.api.model.BaseResponseCA

/**
 * deviceKeyType "RSA" signs with RSA, anything else with ECDSA; deviceKeySize is in bits.
 */
data class DeviceSettingResponse(
    @SerializedName("device_key_size")
    var deviceKeySize: Int = 0,
    @SerializedName("device_key_type")
    var deviceKeyType: String = ""
) : BaseResponseCA()
