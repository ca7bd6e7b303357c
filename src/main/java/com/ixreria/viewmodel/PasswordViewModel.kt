/*
 * Runs the password flows against apiHelper: changing a password, resending an OTP, requesting a
 * forgotten-password reset, and setting a new password with an OTP. Each method sets the shared
 * isLoading() flag to true and runs the request on the IO dispatcher. It then launches a
 * Main-dispatcher coroutine that clears the flag and checks the response. The callback gets true
 * only for a SUCCESS status whose errorCode is "00". Any other errorCode shows the response
 * description as a short toast. ERROR and LOADING statuses only clear the flag, so callers never
 * receive false.
 */
package com.ixreria.viewmodel

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.ixreria.api.Status
import com.ixreria.utils.Toast
import com.ixreria.viewmodel.base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PasswordViewModel(application: Application) : BaseViewModel(application) {

    /**
     * otp defaults to null, so a change can be sent with just the old and new passwords.
     */
    fun changePasswordOtp(newPassword: String, otp: String? = null, oldPassword: String, result: (Boolean) -> Unit) {

        // Unlike the other methods, the loading flag is posted here before the coroutine starts,
        // so it is set at once on the calling thread.
        isLoading().postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val response = apiHelper.changePasswordOtp(oldPassword = oldPassword, newPassword = newPassword, otp = otp)

            // The nested launch moves the toast and the callback onto the main thread once the IO
            // call has returned.
            viewModelScope.launch(Dispatchers.Main) {
                isLoading().postValue(false)
                when (response.status) {
                    Status.SUCCESS -> {
                        response.data?.let { response ->
                            if (response.errorCode == "00") {
                                // The new token is saved before the callback runs, so the caller
                                // already sees it; a null tokenId is stored as an empty string.
                                GlobalValue.userData.tokenId = response.tokenId ?: ""
                                result.invoke(true)
                            } else {
                                Toast.showToastShort(getApplication<Application>(), response.description)
                            }
                        }
                    }
                    // On ERROR no toast is shown and the callback is not called; the UI only sees
                    // loading turn false.
                    Status.ERROR -> {
                    }
                    Status.LOADING -> {
                    }
                }
            }
        }
    }

    fun resendOtp(result: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // postValue is used because this runs on an IO thread rather than the main thread.
            isLoading().postValue(true)
            val response = apiHelper.reSendOtp()

            viewModelScope.launch(Dispatchers.Main) {
                isLoading().postValue(false)
                when (response.status) {
                    Status.SUCCESS -> {
                        response.data?.let { response ->
                            if (response.errorCode == "00") {
                                result.invoke(true)
                            } else {
                                Toast.showToastShort(getApplication<Application>(), response.description)
                            }
                        }
                    }
                    Status.ERROR -> {
                    }
                    Status.LOADING -> {
                    }
                }
            }
        }
    }

    fun forgotPassword(userName: String, result: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            isLoading().postValue(true)
            val response = apiHelper.forgotPassword(userName)

            viewModelScope.launch(Dispatchers.Main) {
                isLoading().postValue(false)
                when (response.status) {
                    Status.SUCCESS -> {
                        response.data?.let { response ->
                            if (response.errorCode == "00") {
                                result.invoke(true)
                            } else {
                                Toast.showToastShort(getApplication<Application>(), response.description)
                            }
                        }
                    }
                    Status.ERROR -> {
                    }
                    Status.LOADING -> {
                    }
                }
            }
        }
    }

    /**
     * Arguments are passed by position in the order userName, newPassword, otp.
     */
    fun setPassword(userName: String, newPassword: String, otp: String, result: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            isLoading().postValue(true)
            val response = apiHelper.setPassword(userName, newPassword, otp)

            viewModelScope.launch(Dispatchers.Main) {
                isLoading().postValue(false)
                when (response.status) {
                    Status.SUCCESS -> {
                        response.data?.let { response ->
                            if (response.errorCode == "00") {
                                result.invoke(true)
                            } else {
                                Toast.showToastShort(getApplication<Application>(), response.description)
                            }
                        }
                    }
                    Status.ERROR -> {
                    }
                    Status.LOADING -> {
                    }
                }
            }
        }
    }
}
