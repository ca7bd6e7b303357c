/*
 * Adds a nullable transaction ID, mapped by Gson from the JSON key TransactionID, to the SDK
 * authorisation data.
 */
package com.ixreria.model

import com.google.gson.annotations.SerializedName
import com.fenmevex.sdk.parser.authorization.AuthorisationData

data class AuthorisationDataV2(
    @SerializedName("TransactionID")
    var transactionID: String? = null,
):AuthorisationData()
