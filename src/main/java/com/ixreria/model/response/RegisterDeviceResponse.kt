package com.ixreria.model.response

import com.google.gson.annotations.SerializedName
import com.ixreria.api.model.BaseResponseCA

/**
 * cert is the issued certificate as Base64 DER; alias names it on the server.
 */
data class RegisterDeviceResponse(
    @SerializedName("cert")
    var cert: String? = null,
    @SerializedName("alias")
    var alias: String? = null
) : BaseResponseCA()
