/*
 * Gson target for the error, error_description and message fields of a JSON response; each
 * defaults to null.
 */
package com.ixreria.api.model

import com.google.gson.annotations.SerializedName

open class BaseResponseCA(
    @SerializedName("error")
    var error: String? = null,
    @SerializedName("error_description")
    var errorDescription: String? = null,
    @SerializedName("message")
    var message: String? = null
)
