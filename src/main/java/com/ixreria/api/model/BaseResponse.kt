/*
 * Holds the type, description and errorCode fields that Gson fills from a JSON response; all
 * default to null.
 */
package com.ixreria.api.model

import com.google.gson.annotations.SerializedName

open class BaseResponse(
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("errorCode")
    var errorCode: String? = null
)
