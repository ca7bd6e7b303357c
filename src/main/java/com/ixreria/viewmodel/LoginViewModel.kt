/*
 * Runs login and app-parameter requests through the inherited apiHelper on the IO dispatcher, then
 * switches to the main dispatcher to act on each result. Login raises the shared loading flag
 * around its call, and the parameter fetch writes a base URL into GlobalValue, where it stays null
 * until that fetch succeeds.
 */
package com.ixreria.viewmodel

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.ixreria.api.Status
import com.ixreria.model.response.LoginResponse
import com.ixreria.viewmodel.base.BaseViewModel

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginViewModel(application: Application) : BaseViewModel(application) {

    fun login(userName: String, password: String, result: (data: LoginResponse) -> Unit) {
        isLoading().postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val data = apiHelper.login(userName, password)
            viewModelScope.launch(Dispatchers.Main) {
                isLoading().postValue(false)
                // On any non-success status the callback is skipped, so the caller sees only the
                // loading flag turning off.
                if (data.status == Status.SUCCESS) {
                    result(data.data!!)
                }
            }
        }
    }

    fun getAppParams() {
        viewModelScope.launch(Dispatchers.IO) {
            val data = apiHelper.getAppParam()
            viewModelScope.launch(Dispatchers.Main) {
                if (data.status == Status.SUCCESS) {
                    // The first ';'-separated entry is the config base URL
                    data.data?.appParam?.paramValue?.split(";")?.let { paramsList ->
                        if (paramsList.isNotEmpty()) {
                            if (paramsList[0].startsWith("http")) {
                                GlobalValue.urlConfig = paramsList[0] + File.separator
                            }
                        }

                    }

                }
            }
        }
    }
}
