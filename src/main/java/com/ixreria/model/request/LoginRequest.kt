/*
 * Gson request body sending a user name, password and device id, with the platform defaulting to
 * "android".
 */
package com.ixreria.model.request

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LoginRequest(
    @SerializedName("userName")
    var userName: String? = null,

    @SerializedName("password")
    var password: String? = null,

    @SerializedName("deviceId")
    var deviceId: String? = null,

    @SerializedName("platform")
    var platform: String? = "android",

)
