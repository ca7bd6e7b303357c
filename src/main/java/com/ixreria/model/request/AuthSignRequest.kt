/*
 * Gson request body pairing a request string with a hash algorithm name, both nullable.
 */
package com.ixreria.model.request

import com.google.gson.annotations.SerializedName

data class AuthSignRequest(
    @SerializedName("request")
    var request: String? = null,

    @SerializedName("hash_algorithm")
    var hashAlgorithm: String? = null,
)
