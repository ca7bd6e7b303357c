/*
 * Gson-serialized body naming a tokenId and a typeFor, which defaults to "changepass".
 */
package com.ixreria.model.request

import com.google.gson.annotations.SerializedName

data class ReSendOtpRequest(
    @SerializedName("tokenId")
    var tokenId: String = "",
    @SerializedName("typeFor")
    var typeFor: String = "changepass"
)
