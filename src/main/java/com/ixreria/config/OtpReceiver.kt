/*
 * OTP delivery channels; each title string equals its constant name.
 */
package com.ixreria.config

enum class OtpReceiver(val title: String) {
    SMS_OTP("SMS_OTP"),
    EMAIL_OTP("EMAIL_OTP")
}
