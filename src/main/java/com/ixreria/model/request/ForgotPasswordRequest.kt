/*
 * Gson request body with a user name, a device id and a platform that defaults to "android".
 */
package com.ixreria.model.request

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ForgotPasswordRequest(
    @SerializedName("userName")
    var userName: String? = null,

    @SerializedName("deviceId")
    var deviceId: String? = null,

    @SerializedName("platform")
    var platform: String? = "android",

)
