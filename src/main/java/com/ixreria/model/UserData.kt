package com.ixreria.model

/**
 * [platform] : "android" by default
 * [accessToken] : AccessToken user
 * [refreshToken] : Refresh token
 * [tokenId] : Token id user
 * [expiredIn] : expiry in string format
 * [authChanged] : authorisation changed, 1 by default
 * */
data class UserData(
    var userName: String = "",
    var userId: String = "",
    var appAccessToken: String = "",
    var password: String = "",
    var platform: String = "android",
    var deviceIdCA: String = "",
    var deviceIdMySign: String = "",
    var accessToken: String = "",
    var refreshToken: String = "",
    var tokenId: String = "",
    var expiredIn: String = "",
    var authChanged: Int = 1,
    var alias: String = "",
    var certificate: String = "",
)
