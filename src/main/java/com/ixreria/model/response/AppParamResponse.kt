/*
 * Models a Gson-mapped server reply with avaiablleMonth, two boolean flags and an optional nested
 * AppParam record, built on BaseResponse with each field bound to its JSON key.
 */
package com.ixreria.model.response

import com.google.gson.annotations.SerializedName
import com.ixreria.api.model.BaseResponse

data class AppParamResponse(
    @SerializedName("avaiablleMonth")
    var avaiablleMonth: Int,
    @SerializedName("checkSendOtp")
    var checkSendOtp: Boolean,
    @SerializedName("haveRequestNotClose")
    var haveRequestNotClose: Boolean,
    @SerializedName("apParam")
    var appParam: AppParam? = null
) : BaseResponse() {
    /**
     * Read from the JSON key apParam, not appParam. paramId and status are non-null numbers, while
     * every text field may be null.
     */
    data class AppParam(
        @SerializedName("paramCode")
        var paramCode: String? = null,
        @SerializedName("paramId")
        var paramId: Long,
        @SerializedName("paramName")
        var paramName: String? = null,
        @SerializedName("paramType")
        var paramType: String? = null,
        @SerializedName("paramValue")
        var paramValue: String? = null,
        @SerializedName("status")
        var status: Int
    )
}
