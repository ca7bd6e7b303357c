/*
 * Process-wide holder for the current user and config URL, which clearUserData resets together.
 */
package com.ixreria.viewmodel

import com.ixreria.model.UserData

object GlobalValue{
    var userData = UserData()
    var urlConfig: String? = null
    fun clearUserData(){
        userData = UserData()
        urlConfig = null
    }
}
