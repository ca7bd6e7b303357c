package com.ixreria.model.response

import com.google.gson.annotations.SerializedName
import com.ixreria.api.model.BaseResponseCA

/**
 * request is the Base64 of the AuthorisationData XML; hashAlgorithm goes back with the signature.
 */
data class GetRequestSignResponse(
    @SerializedName("request")
    var request: String? = null,
    @SerializedName("hash_algorithm")
    var hashAlgorithm: String? = null
) : BaseResponseCA()
