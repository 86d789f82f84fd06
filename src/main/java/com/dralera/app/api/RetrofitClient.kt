package com.dralera.app.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Single OkHttp/Retrofit client for the backend API.
 * FailureLoggingInterceptor logs status code and response body when an HTTP failure occurs.
 */
object RetrofitClient {

    /**
     * Retrofit requires the base URL to end with "/". Endpoint paths resolve relative to it. The
     * system property dralera.functions.url points it elsewhere (the local functions stand-in).
     */
    private val BASE_URL = System.getProperty("dralera.functions.url") ?: "https://functions.example/"

    /**
     * Interceptors run in the order added, so FailureLoggingInterceptor sees each request after
     * the two earlier interceptors.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor())
        .addInterceptor(CreatePaymentRequestLoggingInterceptor())
        .addInterceptor(FailureLoggingInterceptor())
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val verifyApi: VerifyApi by lazy {
        retrofit.create(VerifyApi::class.java)
    }

    val paymentApi: PaymentApi by lazy {
        retrofit.create(PaymentApi::class.java)
    }

    val referralApi: ReferralApi by lazy {
        retrofit.create(ReferralApi::class.java)
    }
}
