/*
 * Hands the application to MySignManager for setup when it is created.
 */
package com.ixreria

import com.fenmevex.sdk.GoSignSDK

class MySignApp : GoSignSDK() {
    override fun onCreate() {
        super.onCreate()
        MySignManager.instance().init(this)
    }
}
