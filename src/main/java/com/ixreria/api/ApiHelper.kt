/*
 * Wraps each backend call the app makes in a suspend method that returns a Resource, reading
 * session values such as the token id, device id and access tokens from the shared
 * GlobalValue.userData at the moment of the call. Calls go through one of two Retrofit services:
 * the fixed RetrofitBuilder.apiService, or a config service built from GlobalValue.urlConfig whose
 * methods take a Bearer header string. Every public method sends its call through safeCallApi, so
 * a thrown exception becomes an error Resource plus a log line and a short toast instead of
 * reaching the caller. userData must already be filled before calling any method that reads it.
 */
package com.ixreria.api

import android.app.Application
import android.util.Log

import com.fenmevex.sdk.apis.ras.requests.CreateCertificateRequest
import com.ixreria.R
import com.ixreria.api.model.BaseResponse
import com.ixreria.model.UserData
import com.ixreria.model.request.AppParamRequest
import com.ixreria.model.request.AuthOtpRequest
import com.ixreria.model.request.AuthSignRequest
import com.ixreria.model.request.ChangePasswordOtpRequest
import com.ixreria.model.request.ForgotPasswordRequest
import com.ixreria.model.request.LoginRequest
import com.ixreria.model.request.ReSendOtpRequest
import com.ixreria.model.request.RegisterFcmRequest
import com.ixreria.model.request.SetPasswordRequest
import com.ixreria.model.request.TokenIdRequest
import com.ixreria.model.request.UpdateTokenRequest
import com.ixreria.model.response.AppParamResponse
import com.ixreria.model.response.AuthOtpResponse
import com.ixreria.model.response.ChangePasswordResponse
import com.ixreria.model.response.CloudAuthResponse
import com.ixreria.model.response.DeviceSettingResponse
import com.ixreria.model.response.DevicesResponse
import com.ixreria.model.response.GetRequestSignResponse
import com.ixreria.model.response.LoginResponse
import com.ixreria.model.response.RegisterDeviceResponse
import com.ixreria.model.response.UserCaResponse
import com.ixreria.model.response.UserResponse
import com.ixreria.utils.Toast
import com.ixreria.viewmodel.GlobalValue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ApiHelper(private val application: Application) {
    /**
     * Service for calls that put any session values, such as tokenId or deviceIdMySign, in the
     * request body; none of the calls made on it here pass a Bearer header.
     */
    private val apiService = RetrofitBuilder.apiService
    /**
     * Built on first access from whatever GlobalValue.urlConfig holds at that moment. The instance
     * is then kept for this helper's lifetime, so a later change to urlConfig only affects a new
     * ApiHelper.
     */
    private val apiServiceConfig: ApiService by lazy {
        RetrofitBuilder.apiServiceConfig(GlobalValue.urlConfig)
    }

    // Wraps the call result; on failure logs, shows a toast and returns an error resource.
    private suspend fun <T> safeCallApi(call: suspend () -> T): Resource<T> {
        // call() runs on the caller's dispatcher; only the toast below switches threads.
        try {
            return Resource.success(call())
        } catch (ex: Exception) {
            // Only the exception message is logged, under the OkHttpClient tag; a null message is
            // logged as the text null.
            Log.i("OkHttpClient", ex.message.toString())
            // Toasts must be shown from the main thread, so this switch is needed when the caller
            // runs on a background dispatcher.
            withContext(Dispatchers.Main) {
                Toast.showToastShort(
                    application,
                    application.getString(R.string.ca_error_fail_default),
                )
            }
            // The error carries null data, so callers get no server error details through this
            // path.
            return Resource.error(null)
        }
    }

    /**
     * Sends the stored deviceIdMySign with the credentials; forgotPassword also sends it,
     * setPassword does not.
     */
    suspend fun login(userName: String, password: String): Resource<LoginResponse> {
        return safeCallApi {
            apiService.login(LoginRequest(userName, password, GlobalValue.userData.deviceIdMySign))
        }
    }
    suspend fun updateToken(): Resource<UserData> {
        return safeCallApi {
            // apply returns its receiver, so the success value is the GlobalValue.userData object
            // itself and the response of apiService.updateToken is discarded.
            GlobalValue.userData.apply {
                apiService.updateToken(
                    UpdateTokenRequest(
                        tokenId,
                        platform,
                        deviceIdMySign,
                        accessToken,
                        refreshToken,
                        expiredIn
                    )
                )
            }
        }
    }

    suspend fun forgotPassword(userName: String): Resource<BaseResponse> {
        return safeCallApi {
            apiService.forgotPassword(
                ForgotPasswordRequest(
                    userName,
                    GlobalValue.userData.deviceIdMySign
                )
            )
        }
    }

    suspend fun setPassword(
        userName: String,
        newPassword: String,
        otp: String
    ): Resource<BaseResponse> {
        return safeCallApi {
            apiService.setPassword(SetPasswordRequest(userName, newPassword, otp))
        }
    }

    suspend fun changePasswordOtp(
        oldPassword: String,
        newPassword: String,
        otp: String? = null,
    ): Resource<ChangePasswordResponse> {
        return safeCallApi {
            // The request takes its values in a different order from the parameters: token id, new
            // password, otp, then old password.
            apiService.changePasswordOtp(
                ChangePasswordOtpRequest(
                    GlobalValue.userData.tokenId, newPassword, otp, oldPassword
                )
            )
        }
    }

    suspend fun cloudAuthUser(): Resource<CloudAuthResponse> {
        return safeCallApi {
            apiService.cloudAuthUser(
                TokenIdRequest(GlobalValue.userData.tokenId)
            )
        }
    }

    suspend fun reSendOtp(): Resource<BaseResponse> {
        return safeCallApi {
            apiService.reSendOtp(ReSendOtpRequest(GlobalValue.userData.tokenId))
        }
    }

    /**
     * This call and listDeviceRegister authenticate with appAccessToken; the other config calls
     * use accessToken.
     */
    suspend fun verifyOtpAuth(authOtpRequest: AuthOtpRequest): Resource<AuthOtpResponse> {
        return safeCallApi {
            apiServiceConfig.verifyOtpAuth(
                "Bearer ${GlobalValue.userData.appAccessToken}",
                authOtpRequest
            )
        }
    }

    suspend fun getAppParam(): Resource<AppParamResponse> {
        return safeCallApi {
            apiService.getAppParams(AppParamRequest())
        }
    }

    suspend fun userProfile(): Resource<UserResponse> {
        return safeCallApi {
            apiService.userProfile(TokenIdRequest(GlobalValue.userData.tokenId))
        }
    }

    /**
     * userId and appAccessToken are forwarded unchanged, so an empty or stale value goes to the
     * server as is.
     */
    suspend fun listDeviceRegister(): Resource<List<DevicesResponse>> {
        return safeCallApi {
            apiServiceConfig.listDeviceRegister(
                "Bearer ${GlobalValue.userData.appAccessToken}",
                GlobalValue.userData.userId
            )
        }
    }

    /**
     * The header value is built by prefixing the token, for example a token abc gives Bearer abc.
     */
    suspend fun deviceSetting(): Resource<DeviceSettingResponse> {
        return safeCallApi {
            apiServiceConfig.deviceSetting(
                "Bearer ${GlobalValue.userData.accessToken}"
            )
        }
    }

    suspend fun registerDevice(createCertificateRequest: CreateCertificateRequest): Resource<RegisterDeviceResponse> {
        return safeCallApi {
            apiServiceConfig.registerDevice(
                "Bearer ${GlobalValue.userData.accessToken}",
                createCertificateRequest
            )
        }
    }

    suspend fun deleteDevice(deviceId: String): Resource<Unit> {
        return safeCallApi {
            apiServiceConfig.deleteDevice(
                "Bearer ${GlobalValue.userData.accessToken}",
                deviceId
            )
        }
    }

    suspend fun getRequestSign(): Resource<GetRequestSignResponse> {
        return safeCallApi {
            apiServiceConfig.getRequestSign(
                "Bearer ${GlobalValue.userData.accessToken}"
            )
        }
    }

    suspend fun cancelRequestSign(requestId: String): Resource<Unit> {
        return safeCallApi {
            apiServiceConfig.cancelRequestSign(
                "Bearer ${GlobalValue.userData.accessToken}",
                requestId
            )
        }
    }

    /**
     * requestId and the body are forwarded as given; the result is Unit, so success only means
     * that no exception was thrown.
     */
    suspend fun authRequestSign(requestId: String, authSignRequest: AuthSignRequest): Resource<Unit> {
        return safeCallApi {
            apiServiceConfig.authRequestSign(
                "Bearer ${GlobalValue.userData.accessToken}",
                requestId,
                authSignRequest
            )
        }
    }

    suspend fun userProfileCa(): Resource<UserCaResponse> {
        return safeCallApi {
            apiServiceConfig.userProfileCa(
                "Bearer ${GlobalValue.userData.accessToken}"
            )
        }
    }

    /**
     * The raw device token is wrapped in RegisterFcmRequest; as with deleteDevice and
     * cancelRequestSign, success carries no server data.
     */
    suspend fun registerFCM(deviceToken: String): Resource<Unit> {
        return safeCallApi {
            apiServiceConfig.registerFCM(
                "Bearer ${GlobalValue.userData.accessToken}",
                RegisterFcmRequest(deviceToken)
            )
        }
    }
}
