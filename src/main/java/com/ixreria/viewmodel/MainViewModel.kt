/*
 * A view model that runs the user's session, device registration and remote-signing flows against
 * a backend through apiHelper. Session values live in GlobalValue.userData, and the device id for
 * each user is kept in the local database. Most methods set the loading flag, make the call on the
 * IO dispatcher, then switch to Main to clear the flag and call the caller's callback.
 * cloudAuthUser must run before verifyOtpAuth because it stores the userId that verifyOtpAuth
 * sends. checkDeviceRegister or callRegisterDevice fill deviceIdCA, which deleteDevice and
 * authRequestSign later read.
 */
package com.ixreria.viewmodel

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.iid.FirebaseInstanceId
import com.fenmevex.sdk.GoSignPreferences
import com.fenmevex.sdk.apis.ras.requests.CreateCertificateRequest
import com.fenmevex.sdk.managers.KeypairManager
import com.google.gson.Gson
import com.ixreria.api.Status
import com.ixreria.config.AuthType
import com.ixreria.config.OtpReceiver
import com.ixreria.model.UserDevice
import com.ixreria.model.request.AuthOtpRequest
import com.ixreria.model.request.AuthSignRequest
import com.ixreria.model.response.CloudAuthResponse
import com.ixreria.model.response.GetRequestSignResponse
import com.ixreria.model.response.RegisterDeviceResponse
import com.ixreria.model.response.UserCaResponse
import com.ixreria.model.response.UserResponse
import com.ixreria.utils.CloudCaUtils
import com.ixreria.utils.Toast
import com.ixreria.viewmodel.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class MainViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Posted by checkDeviceRegister; it is true only when the server's device list contains the id
     * stored locally for the current user.
     */
    var userRegisterLiveData: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Fire-and-forget: the caller gets no result and no error.
     */
    fun updateToken() {
        viewModelScope.launch(Dispatchers.IO) {
            apiHelper.updateToken()
        }
    }

    /**
     * The old instance id is deleted first so the completion listener receives a newly issued
     * token. deleteInstanceId blocks, which is why this runs on the IO dispatcher.
     */
    fun registerFCM() {
        viewModelScope.launch(Dispatchers.IO) {
            FirebaseInstanceId.getInstance().apply {
                deleteInstanceId()
                instanceId.addOnCompleteListener {
                    if (it.isSuccessful) {
                        it.result?.token?.let { token ->
                            viewModelScope.launch(Dispatchers.IO) {
                                apiHelper.registerFCM(token)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The callback fires only on success; on any other status the caller never hears back.
     */
    fun getUserProfile(result: (data: UserResponse?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val resource = apiHelper.userProfile()
            viewModelScope.launch(Dispatchers.Main) {
                if (resource.status == Status.SUCCESS) {
                    result(resource.data!!)
                }
            }
        }
    }

    /**
     * Same shape as getUserProfile, but it calls the CA profile endpoint.
     */
    fun getUserProfileCa(result: (data: UserCaResponse?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val resource = apiHelper.userProfileCa()
            viewModelScope.launch(Dispatchers.Main) {
                if (resource.status == Status.SUCCESS) {
                    result(resource.data!!)
                }
            }
        }
    }

    /**
     * There are three outcomes. On errorCode "00" with an otp, the OTP is parsed and passed on. On
     * "00" without an otp, the tokens in the response are stored and the callback gets null. On
     * any other code a toast shows the description and no callback runs.
     */
    fun cloudAuthUser(result: (data: CloudAuthResponse.OTP?) -> Unit) {
        isLoading().postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val resource = apiHelper.cloudAuthUser()
            viewModelScope.launch(Dispatchers.Main) {
                isLoading().postValue(false)
                if (resource.status == Status.SUCCESS) {
                    val data = resource.data!!
                    if (data.errorCode == "00") {
                        GlobalValue.userData.userId = data.userId ?: ""
                        GlobalValue.userData.appAccessToken = data.tokenId ?: ""

                        val otp = data.otp
                        if (otp != null) {
                            // The otp value goes through JSONObject to get JSON text, and Gson
                            // then maps that text onto CloudAuthResponse.OTP.
                            val json = JSONObject(otp).toString()
                            val otpObj = Gson().fromJson(json, CloudAuthResponse.OTP::class.java)
                            // Only the NO_AUTHENTICATION type carries ready tokens here. For other
                            // types only the userId and app token are stored, and access tokens
                            // arrive later through verifyOtpAuth.
                            if (AuthType.NO_AUTHENTICATION.title == otpObj.authType) {
                                otpObj.tokenInfo?.let { tokenInfo ->
                                    GlobalValue.userData.accessToken = tokenInfo.accessToken ?: ""
                                    GlobalValue.userData.refreshToken = tokenInfo.refreshToken ?: ""
                                    GlobalValue.userData.expiredIn = tokenInfo.expiresIn ?: ""
                                }
                            }
                            result(otpObj)
                        } else {
                            GlobalValue.userData.accessToken = data.accessToken ?: ""
                            GlobalValue.userData.refreshToken = data.refreshToken ?: ""
                            result(null)
                        }
                    } else {
                        Toast.showToastShort(getApplication<Application>(), data.description)
                    }
                }
            }
        }
    }

    /**
     * Example: otpPhone "123456" and otpEmail null give one OtpInfo tagged SMS_OTP. If both are
     * filled, the email entry comes first. If both are empty, the request is sent with an empty
     * list.
     */
    fun verifyOtpAuth(otpPhone: String?, otpEmail: String?, result: (data: Boolean) -> Unit) {
        isLoading().postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val authOtpRequest = AuthOtpRequest(GlobalValue.userData.userId)
            if (!otpEmail.isNullOrEmpty()) {
                authOtpRequest.otpInfo.add(AuthOtpRequest.OtpInfo(otpEmail, OtpReceiver.EMAIL_OTP.title))
            }
            if (!otpPhone.isNullOrEmpty()) {
                authOtpRequest.otpInfo.add(AuthOtpRequest.OtpInfo(otpPhone, OtpReceiver.SMS_OTP.title))
            }
            val resource = apiHelper.verifyOtpAuth(authOtpRequest)
            viewModelScope.launch(Dispatchers.Main) {
                isLoading().postValue(false)
                if (resource.status == Status.SUCCESS) {
                    // Only success with errorCode "00" calls back with true. A failed or null
                    // response calls back nothing, and a non-"00" code shows a toast instead.
                    resource.data?.let { data ->
                        if (data.errorCode == "00") {
                            GlobalValue.userData.accessToken = data.accessToken
                            GlobalValue.userData.refreshToken = data.refreshToken
                            result(true)
                        } else {
                            Toast.showToastShort(getApplication<Application>(), data.description)
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the other methods, the callback here runs on the IO thread, not Main. Example: the
     * server lists devices A and B and the local id is B, so the result is true. An empty list
     * gives false without a database lookup.
     */
    fun checkDeviceRegister(result: (data: Boolean) -> Unit) {
        isLoading().postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val resource = apiHelper.listDeviceRegister()
            isLoading().postValue(false)
            if (resource.status == Status.SUCCESS) {
                resource.data?.let { data ->
                    if (data.isEmpty()) {
                        result(false)
                        userRegisterLiveData.postValue(false)
                    } else {
                        // deviceIdCA is set from the local record even when no server device
                        // matches, so later calls use this id either way.
                        val deviceId = database.getDeviceIdRegister(GlobalValue.userData.userId)
                        GlobalValue.userData.deviceIdCA = deviceId
                        val matchingDevices = data.filter {
                            it.deviceId == deviceId
                        }
                        if (matchingDevices.count() > 0) {
                            userRegisterLiveData.postValue(true)
                            result(true)
                        } else {
                            userRegisterLiveData.postValue(false)
                            result(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the device settings, then builds a certificate request through CloudCaUtils with the
     * activity and userId. If the request is null, showErrorDefault runs and callRegisterDevice is
     * skipped.
     */
    fun registerDevice(activity: Activity, result: (data: RegisterDeviceResponse?) -> Unit) {
        isLoading().postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val resource = apiHelper.deviceSetting()
            if (resource.status == Status.SUCCESS) {
                val request = CloudCaUtils.createCertificate(activity, GlobalValue.userData.userId, resource.data!!)
                if (request != null) {
                    callRegisterDevice(request, result)
                } else {
                    showErrorDefault()
                }
            } else {
                isLoading().postValue(false)
            }
        }
    }

    /**
     * The user/device pair is saved locally and deviceIdCA is set before the callback, so a later
     * checkDeviceRegister can match this device. A failed call only clears the loading flag.
     */
    fun callRegisterDevice(createCertificateRequest: CreateCertificateRequest, result: (data: RegisterDeviceResponse?) -> Unit) {
        isLoading().postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val resource = apiHelper.registerDevice(createCertificateRequest)
            if (resource.status == Status.SUCCESS) {
                database.insertUserDevice(UserDevice(GlobalValue.userData.userId, createCertificateRequest.device.deviceId))
                GlobalValue.userData.deviceIdCA = createCertificateRequest.device.deviceId
                viewModelScope.launch(Dispatchers.Main) {
                    isLoading().postValue(false)
                    result(resource.data!!)
                }
            } else {
                isLoading().postValue(false)
            }
        }
    }

    /**
     * The server device is removed first, using deviceIdCA. Only on success are the local record
     * and deviceIdCA cleared.
     */
    fun deleteDevice(result: (data: Boolean?) -> Unit) {
        isLoading().postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val resource = apiHelper.deleteDevice(GlobalValue.userData.deviceIdCA)
            if (resource.status == Status.SUCCESS) {
                database.deleteUserDevice(GlobalValue.userData.userId)
                GlobalValue.userData.deviceIdCA = ""

                // Deletes the FCM instance id. The call blocks, so it stays on this IO coroutine.
                FirebaseInstanceId.getInstance().deleteInstanceId()
                viewModelScope.launch(Dispatchers.Main) {
                    isLoading().postValue(false)
                    // The callback gets true before the GoSign cleanup below. If that cleanup
                    // throws, the exception is only printed and the caller is not told.
                    result(true)
                    try {
                        // Gosign
                        GoSignPreferences.saveUserID(GlobalValue.userData.userId)
                        KeypairManager.getInstance().deleteKey()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            } else {
                isLoading().postValue(false)
            }
        }

    }

    /**
     * The try also catches exceptions thrown by the callback itself. In that case the callback is
     * called a second time with null.
     */
    fun getRequestSign(result: (result: GetRequestSignResponse?) -> Unit) {
        isLoading().postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val response = apiHelper.getRequestSign()
            viewModelScope.launch(Dispatchers.Main) {
                isLoading().postValue(false)
                if (response.status == Status.SUCCESS) {
                    try {
                        result(response.data!!)
                    } catch (e: Exception) {
                        result(null)
                    }
                }
            }
        }
    }

    /**
     * Only success calls back, with true; a failure calls back nothing.
     */
    fun cancelRequestSign(requestId: String, result: (result: Boolean?) -> Unit) {
        isLoading().postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val response = apiHelper.cancelRequestSign(requestId)
            viewModelScope.launch(Dispatchers.Main) {
                isLoading().postValue(false)
                if (response.status == Status.SUCCESS) {
                    result(true)
                }
            }
        }
    }

    fun authRequestSign(requestId: String, getRequestSignResponse: GetRequestSignResponse, result: (result: Boolean?) -> Unit) {
        isLoading().postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            // Device settings are fetched fresh for every signing. If that fetch fails, loading
            // ends and result gets false.
            val signature = run {
                val resourceSetting = apiHelper.deviceSetting()
                val deviceId = GlobalValue.userData.deviceIdCA
                if (resourceSetting.status == Status.SUCCESS) {
                    CloudCaUtils.createRequestSign(getRequestSignResponse, GlobalValue.userData.userId, deviceId, resourceSetting.data!!)
                } else {
                    viewModelScope.launch(Dispatchers.Main) {
                        isLoading().postValue(false)
                        result(false)
                    }
                    // run is inline, so this label returns from the outer IO coroutine and no
                    // signing request is sent.
                    return@launch
                }
            }

            // The hash algorithm comes from the fetched sign request and is sent with the
            // signature.
            val hashAlgorithm = getRequestSignResponse.hashAlgorithm
            val authSignRequest = AuthSignRequest(signature, hashAlgorithm)
            val resource = apiHelper.authRequestSign(requestId, authSignRequest)
            viewModelScope.launch(Dispatchers.Main) {
                isLoading().postValue(false)
                // Unlike most methods here, a failed call reports false instead of skipping the
                // callback.
                if (resource.status == Status.SUCCESS) {
                    result(true)
                } else {
                    result(false)
                }
            }
        }
    }

}
