package com.ixreria.api

import android.util.Log
import com.fenmevex.sdk.GoSignSDK
import com.ixreria.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import javax.net.ssl.SSLSession

object RetrofitBuilder {

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .hostnameVerifier(RetrofitBuilderHostnameVerifier.INSTANCE)
            .build()
    }

    private fun getRetrofit(baseUrl: String?): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl!!)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * The ca/ service; its base URL is the server_base_url setting.
     */
    val apiService: ApiService by lazy {
        getRetrofit(GoSignSDK.getAppContext().getString(R.string.server_base_url))
            .create(ApiService::class.java)
    }

    /**
     * A service over the config URL the app params named; it must end with "/".
     */
    fun apiServiceConfig(baseUrl: String?): ApiService {
        return getRetrofit(baseUrl).create(ApiService::class.java)
    }

    /**
     * Logs each TLS host check with the host the session reached; the decision itself is the
     * platform verifier's (RetrofitBuilderHostnameVerifier).
     */
    @JvmStatic
    fun verifyHostname(hostname: String?, session: SSLSession?) {
        Log.i("OkHttpClient", "verify hostname $hostname (peer ${session?.peerHost})")
    }
}
