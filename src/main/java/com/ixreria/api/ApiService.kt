/*
 * Declares the HTTP endpoints as Retrofit suspend functions, with paths relative to the base URL
 * set where Retrofit is built. Endpoints under adss/service/ras/v1 take the Authorization header
 * value from the caller on every call, and the interface adds no prefix of its own. Endpoints
 * under ca/ are POSTs with no header, so any token or identity they need travels inside the
 * request body. For functions that declare a return type, Retrofit parses the response body into
 * that type.
 */
package com.ixreria.api

import com.fenmevex.sdk.apis.ras.requests.CreateCertificateRequest
import com.ixreria.api.model.BaseResponse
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
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * user_id is sent as a query string parameter, and the response is parsed as a JSON array.
     */
    @GET("adss/service/ras/v1/authorization/devices")
    suspend fun listDeviceRegister(@Header("Authorization") appAccessToken: String,
                                   @Query("user_id") userId: String): List<DevicesResponse>

    /**
     * Retrofit URL-encodes device_id before putting it into the path. No return type is declared,
     * so no response body is parsed.
     */
    @DELETE("adss/service/ras/v1/authorization/devices/{device_id}")
    suspend fun deleteDevice(@Header("Authorization") accessToken: String,
                             @Path("device_id") deviceId: String)


    @GET("adss/service/ras/v1/users/profile/device/settings")
    suspend fun deviceSetting(@Header("Authorization") accessToken: String): DeviceSettingResponse


    /**
     * Takes the header under the name appAccessToken, as listDeviceRegister does. Every other ras
     * endpoint names it accessToken.
     */
    @POST("adss/service/ras/v1/authentication/otp/verify")
    suspend fun verifyOtpAuth(@Header("Authorization") appAccessToken: String,
                              @Body authOtpRequest: AuthOtpRequest
    ): AuthOtpResponse


    /**
     * The body type comes from an external SDK package, not from this app's request models.
     */
    @POST("adss/service/ras/v1/authorization/certificate")
    suspend fun registerDevice(@Header("Authorization") accessToken: String,
                               @Body createCertificateRequest: CreateCertificateRequest
    ): RegisterDeviceResponse

    /**
     * No response type is declared, so the caller learns only whether the call completed.
     */
    @POST("adss/service/ras/v1/authorization/push/notification")
    suspend fun registerFCM(
        @Header("Authorization") accessToken: String,
        @Body registerFcmRequest: RegisterFcmRequest)

    @GET("adss/service/ras/v1/users/profile")
    suspend fun userProfileCa(@Header("Authorization") accessToken: String):UserCaResponse

    @GET("adss/service/ras/v1/authorization/request")
    suspend fun getRequestSign(@Header("Authorization") accessToken: String): GetRequestSignResponse

    /**
     * Same request_id path as cancelRequestSign. PUT sends the body, while DELETE below sends
     * none.
     */
    @PUT("adss/service/ras/v1/authorization/request/{request_id}")
    suspend fun authRequestSign(@Header("Authorization") accessToken: String,
                                @Path("request_id") requestId: String,
                                @Body authSignRequest: AuthSignRequest)

    @DELETE("adss/service/ras/v1/authorization/request/{request_id}")
    suspend fun cancelRequestSign(@Header("Authorization") accessToken: String,
                                  @Path("request_id") requestId: String)


    /**
     * The ca/ group starts here. Each of these calls carries all its input in the JSON body.
     */
    @POST("ca/cloudCaSetPassword")
    suspend fun setPassword(@Body setPasswordRequest: SetPasswordRequest): BaseResponse

    @POST("ca/cloudCaAuthentication")
    suspend fun login(@Body loginRequest: LoginRequest): LoginResponse

    /**
     * Shares TokenIdRequest with userProfile, so both endpoints are built from the same body type.
     */
    @POST("ca/cloudCaAuthenUser")
    suspend fun cloudAuthUser(@Body tokenIdRequest: TokenIdRequest): CloudAuthResponse

    @POST("ca/cloudCaSendOtp")
    suspend fun reSendOtp(@Body reSendOtpRequest: ReSendOtpRequest): BaseResponse

    @POST("ca/cloudCaForgotPassword")
    suspend fun forgotPassword(@Body forgotPasswordRequest: ForgotPasswordRequest): BaseResponse

    @POST("ca/cloudCaChangePassword")
    suspend fun changePasswordOtp(@Body changePasswordOtpRequest : ChangePasswordOtpRequest): ChangePasswordResponse

    @POST("ca/cloudCaUpdateToken")
    suspend fun updateToken(@Body updateToken: UpdateTokenRequest): BaseResponse

    @POST("ca/cloudCaGetProfile")
    suspend fun userProfile(@Body tokenIdRequest: TokenIdRequest): UserResponse


    /**
     * Takes an AppParamRequest body and returns parameters parsed as AppParamResponse.
     */
    @POST("ca/getApParamCache")
    suspend fun getAppParams(@Body appParamRequest: AppParamRequest): AppParamResponse

}
