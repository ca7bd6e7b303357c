/*
 * Gson request body carrying one user id and a list of OTP entries.
 */
package com.ixreria.model.request

import com.google.gson.annotations.SerializedName

data class AuthOtpRequest(

    @SerializedName("user_id")
    var userId: String? = null,

    @SerializedName("otp_info")
    var otpInfo: MutableList<OtpInfo> = arrayListOf()
) {

  /**
   * Each entry holds an OTP and its type, and either may be null.
   */
  data class OtpInfo(

      @SerializedName("otp")
      var otp: String? = null,

      @SerializedName("otp_type")
      var otpType: String? = null
  )
}
