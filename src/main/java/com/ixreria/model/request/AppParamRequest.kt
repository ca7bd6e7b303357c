/*
 * Gson request body pairing a parameter code with its parameter type.
 */
package com.ixreria.model.request

import com.google.gson.annotations.SerializedName

/**
 * Building it with no arguments sends both fixed default strings.
 */
data class AppParamRequest(
    @SerializedName("paramCode")
    var paramCode: String = "CLOUD_CA_SEVER_PUBLIC_CODE",
    @SerializedName("paramType")
    var paramType: String = "CLOUD_CA_SEVER_PUBLIC_TYPE"
)
