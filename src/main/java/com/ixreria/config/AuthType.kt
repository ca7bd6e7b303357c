/*
 * Authentication modes; each title string equals its constant name.
 */
package com.ixreria.config

enum class AuthType(val title: String) {
    OTP("OTP"),
    QR_CODE("QR_CODE"),
    NO_AUTHENTICATION("NO_AUTHENTICATION")
}
